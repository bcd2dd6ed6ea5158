/*
 * Holds static, non-final integer defaults that any code can read or reassign at runtime.
 */
package smail.com.qiaorui2.config;

public class ConfigDefaults {
  public static int branchCount = 26;
  public static int delayFrames = 23;
  public static int usec = 10;

  public static int pipHeight = 15;
  
    /**
     * Unlike the fields, this needs an instance to call.
     */
    public void printZero(){
      System.out.println(0);
    }
  
}
