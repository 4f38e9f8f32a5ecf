/*
 * Classifies a frame from a status byte and a token byte, recording the outcome in a static
 * lastStatus that getLastStatus returns until the next decode.
 */
package jp.or.solnonia.common.core;

public final class FrameDecoder {
  private static int lastStatus = FrameStatus.NONE;

  public synchronized static boolean decodeFrame(byte token, byte status, boolean requestIsError, boolean debugMode){
    lastStatus = FrameStatus.NONE;

    // Bit 0x40 must be set. With bit 0x02 set, token bit 0x02 completes the frame; so does token
    // bit 0x04 when status bit 0x04 is set and no error was requested. Example: status 0x46, token
    // 0x04 and requestIsError false give DONE and true.
    if((status & 0x40) != 0x40){
      lastStatus = FrameStatus.ERROR;
      return false;
    }
    
    if(((status & 0x02) == 0x02)){ // Mask check
      if((token & 0x02) == 0x02){
        lastStatus = FrameStatus.DONE;
        return true;
      }
      if(((status & 0x04) == 0x04)){
        if(!requestIsError && (token & 0x04) == 0x04){
          lastStatus = FrameStatus.DONE;
          return true;
        }else if(requestIsError){
          lastStatus = FrameStatus.CONTINUE;
        }else{
          lastStatus = FrameStatus.PENDING;
        }
      }else{
        lastStatus = FrameStatus.PARTIAL;
      }
      return false;
    }else{
      lastStatus = FrameStatus.DONE;
    }
    return true;
  }

  public static int getLastStatus(){
    return lastStatus;
  }
  
  public static byte getProtocolVersion(){
    return 0x05;
  }

  public static boolean isFinalFrame(byte status){
    if((status & 0x01) == 0x01){ 
      return true;
    }
    return false;
  }
  public static boolean isMaskedFrame(byte status){
    if((status & 0x02) == 0x02){ // Mask check
      return true;
    }
    return false;
  }
}
