/*
 * Decodes a run-length compressed two-level image from a byte array into Data, one byte (0 or 1)
 * per pixel, and leaves conversion to an output format to subclasses. The 9-byte header holds two
 * skipped bytes, then little-endian 16-bit width and height, a type byte that must be 0 or 1, and
 * a 16-bit payload length that must equal size - 9. Each payload byte is either 7 literal pixels
 * or a run of zeros or ones with a 5-bit or 13-bit count. Decoding stops with true as soon as
 * width*height pixels are written.
 */
package Main.Classes;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

abstract class Converting {
	protected int width, height, CompressType;
	protected byte[] Data;
	  
	public Converting() {}
	  	public boolean ReadFile(int size,byte[] buf) // reads the header, then unpacks the data
	  	   {int n=0, i;
	  	   byte buffer[] = new byte[2];
	  	   byte buffer1[] = new byte [1];
	  	   int buff[] = new int [1];
	  	   DataInputStream fileIn = new DataInputStream(new ByteArrayInputStream(buf));
	  	 
	  	   try 
	  	   {
	  	    if (!check_read_img(buffer, 2, fileIn)) {return false;}
	  	    if (!check_read_img(buffer, 2, fileIn)) {return false;}
	  	    // A zero width or height makes the conversion report false, so empty images are
	  	    // rejected.
	  	    if (!convert_from_two_bytes_to_int(buffer[0], buffer[1], buff)) return false;
	  	    width = buff[0];
	  	    
	  	    if (!check_read_img(buffer, 2, fileIn)) 
	  	    {return false;	  	
	  	    }
	  	    if (!convert_from_two_bytes_to_int(buffer[0], buffer[1], buff)) return false;
	  	    height = buff[0];
	  	   
	  	    if (!check_read_img(buffer, 1, fileIn)) {return false;}
	  	    CompressType = buffer[0];
	  	    if ((CompressType != 1) && (CompressType != 0)) {return false;}
	  	    
	  	    if (!check_read_img(buffer,2,fileIn)) {return false;}
	  	    if (!convert_from_two_bytes_to_int(buffer[0], buffer[1],buff)) return false;
	  	     int DataLen = buff[0];
	  	     if (DataLen != size - 9) return false;
	  	    
	  	     Data = new byte[width*height];
	  	    
	  	     while (DataLen != 0) //цикл для распаковки сжатия
	  	     {  if (!check_read_img(buffer,1,fileIn)) {return false;}
	  	    	
	  	    	DataLen --;
	  	      // Bits are taken from 0x40 down to 0x01, so 0x85 yields pixels 0,0,0,0,1,0,1.
	  	      if ((buffer[0] & 0x80) != 0) // 7 literal pixels in the low bits
	  	      {   
	  	    	  int Inp = 7;
	  	         buffer[0] = (byte)(buffer[0] & 0x7F);
	  	         for (i=0; Inp != 0;Inp--,i++)
	  	         {  if (check_n(n)==1) return true;
	  	            if ((buffer[0] & (0x40 >> (7 - Inp))) != 0) Data[n++] = 1;
	  	              else Data[n++] = 0; 
	  	         }
	  	      }
	  	      else
	  	      {  
	  	        // The top three bits choose the code: 000 and 001 are short zero or one runs of
	  	        // the low 5 bits, 010 and 011 are long runs using a second byte.
	  	        switch (buffer[0] & 0xE0) 
	  	        {
	  	         case 0 :
	  	              // A short run of length 0 writes nothing.
	  	              for (i=0;i < buffer[0];i++)
	  	              {  if (check_n(n)==1) return true;
	  	                 Data[n++] = 0;
	  	              }
	  	              break;

	  	         case 0x20 : buffer[0] &= 0xDF;
	  	            for (i=0;i < buffer[0];i++)
	  	            { if (check_n(n)==1) return true;
	  	              Data[n++] = 1;
	  	            }
	  	            break;
	  	          
	  	         case 0x40 : buffer[0] &= 0xBF;
	  	              if (!check_read_img(buffer1,1,fileIn)) {return false;}
	  	              DataLen--;
	  	              // The next byte is the low byte and the low 5 bits the high byte, so 0x43
	  	              // followed by 0x10 gives 16 + 3*256 = 784 zeros; a count of 0 fails.
	  	              if(!convert_from_two_bytes_to_int(buffer1[0], buffer[0],buff)) return false;
	  	              int count = buff[0];
	  	                    
	  	              for (i=0;i < count;i++)
	  	              {  if (check_n(n)==1) return true;
	  	                 Data[n++] = 0;
	  	              }
	  	              break;
	  	       
	  	         case 0x60 : buffer[0] &= 0x9F;
	  	              if (!check_read_img (buffer1,1,fileIn)) {return false;}
	  	              DataLen--;
	  	            
	  	              if (!convert_from_two_bytes_to_int (buffer1[0], buffer[0],buff)) return false;
	  	              count = buff[0];
	  	            
	  	              for (i=0;i < count;i++)
	  	              {  if (check_n(n)==1) return true;
	  	                 Data[n++] = 1;
	  	              }
	  	              break;
	  	        }
	  	     }   
	  	   } 

	  	  }catch (Exception e){return false;}
	  	   // Reached when the input runs out, so a partly filled Data still returns true.
	  	   return true;
	  	  }

	/**
	 * Returns 1 once n reaches the pixel count, which ends decoding early with success.
	 */
	private int check_n(int n) {
		if (n >= width*height) return 1;
		return 0;
	}
	/**
	 * Splits a value into high and low bytes, e.g. 784 gives 3 and 16.
	 */
	protected void ToHex (int [] temp, int val) {
	        temp[0]= val/256;
	        temp[1]= val-temp[0]*256;
	    }
	  	   
	  	  private boolean check_read_img(byte[] buffer, int i, DataInputStream fileIn)throws IOException { 
	  	   int bytes=0;
	  	   // read returns -1 at the end of input, which check_value turns into false.
	  	   bytes = fileIn.read(buffer, 0, i);
	  	   return check_value(bytes);
	  	  }
	  	    public static boolean convert_from_two_bytes_to_int (byte buff1, byte buff2, int[] buff) throws IOException
	  	  {
	  		  // UByte maps signed bytes to 0..255, so 0xFF counts as 255, not -1.
	  		  buff[0] = UByte(buff1) + UByte(buff2)*256;
	  		  return check_value(buff[0]);
	  	  }
	  	  
	  	  private static int UByte (byte val)
	  	  {	  	  
	  	    if (val < 0) {
	  	    	return (val + 256);
	  	    	}
	  	    else {
		  	    	return val;
		  	    	}
	  	    }

	  	  public static boolean check_value(int bytes) throws IOException
	  	  {
	  	   if (bytes <= 0) {return false;}
	  	   else {
	  		   return true;
	  	   }
	  	  }
	  public abstract byte[] ConvertFile(int Size, byte[] Data_, OutputStream ImageToStream, boolean UseStream) throws IOException;

}
