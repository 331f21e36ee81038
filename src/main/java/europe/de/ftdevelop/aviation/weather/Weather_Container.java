/*
 * Plain pair of a weather code string and its decoded text, both empty unless set by a constructor
 * or directly.
 */
package europe.de.ftdevelop.aviation.weather;

 public class Weather_Container 
 {
 
  public String Code ="";
  public String Decoded = "";
  
  
  public Weather_Container()
   {
   
   }
   
  public Weather_Container(String pCode)
   {
    Code = pCode;
	Decoded = "";
   }
   
  public Weather_Container(String pCode,String pDecode)
   {
    Code = pCode;
	Decoded = pDecode;
   }			   
 }
