package Main.Classes;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a 1-bit *.ice image to fileOut as a PCX file: a 128-byte header followed by run-length
 * encoded pixel bytes.
 */
class Ice2Pcx extends Converting {

	public Ice2Pcx() throws IOException {
		super();
	}
	
	/**
	 * Output goes only to fileOut; the return value is null in every case.
	 */
	public byte[] ConvertFile(int imgfile_size, byte[] buffer, OutputStream fileOut, boolean bmp_flag){
		int[] temp = new int[2];
		if(!ReadFile(imgfile_size, buffer)){
			return null;
		}
		
		try{				
			int bytesPerLine = (width + 15) / 16 * 2;
			// The header totals 128 bytes; the trailing comments give each field's byte offsets.
			write_repeating_bytes(10, fileOut, 1);											// PCX Header (Уникальная сигнатура)	0
			write_repeating_bytes(05, fileOut, 1);											// Version PCX	1
			write_repeating_bytes(01, fileOut, 1);											// Formate	2
			write_repeating_bytes(01, fileOut, 1);											// Глубина цвета одного пиксела - 1 бит	3
			// Xmin and Ymin are zero; Xmax and Ymax are inclusive, hence width - 1 and height - 1,
			// so width 640 is stored as 639.
			write_repeating_bytes(00, fileOut, 4);				// Визуальные размеры	4-11
			ToHex(temp, width - 1);	
			write_repeating_bytes(temp[1], fileOut, 1);										// Ширина изображения	8-9
			write_repeating_bytes(temp[0], fileOut, 1);										// 
			ToHex(temp, height - 1);	
			write_repeating_bytes(temp[1], fileOut, 1);										// Высота изображения	10-11
			write_repeating_bytes(temp[0], fileOut, 1);										// 
			write_repeating_bytes(72, fileOut, 1);											// cDefaultHRes 	12-13
			write_repeating_bytes(00, fileOut, 1);											// 
			write_repeating_bytes(72, fileOut, 1);											// cDefaultVRes 	14-15
			write_repeating_bytes(00, fileOut, 1);											// 	
			write_repeating_bytes(0, fileOut, 3);											// EgaColorInfo 	16-18
			write_repeating_bytes(0xff, fileOut, 3);										// cColEntries 	19-21
			write_repeating_bytes(0, fileOut, 42);											// cReserved, cErrorCorrection, cPosiveImage, cFiller= 0 (for blackwhite)	22-63
			write_repeating_bytes(0, fileOut, 1);											// cIsColor	64
			write_repeating_bytes(1, fileOut, 1);											// cNPlaise 	65
			ToHex(temp, bytesPerLine);
			write_repeating_bytes(temp[1], fileOut, 1);										// cBytesPerLine	66-67
			write_repeating_bytes(temp[0], fileOut, 1);										// 
			write_repeating_bytes(1, fileOut, 1);											// cPaletType 	68-69
			write_repeating_bytes(0, fileOut, 1);											
			write_repeating_bytes(0, fileOut, 58);				// Заполнитель до 128байт 70-127

			
			// size_image comes to bytesPerLine * height, each row padded to an even byte count;
			// width 10 gives 2 bytes per row.
			int size_image = bytesPerLine * height; 
			byte etalon = 00;
			int count = 0;
			byte write;
			// RLE: runs of equal bytes are written as (count | 0xc0) followed by the byte, at most 63 per run
			for(int i = 0; i < size_image; i++){
				write = 0x00;
				int start = (i / bytesPerLine) * width + (i % bytesPerLine) * 8;
				// j stops at the row's last pixel, so unused low bits of the row's final bytes stay 0.
				for(int j = start; (j < start + 8) && (j < (i / bytesPerLine + 1) * width); j++){	
					if (Data[j] == 0){
						switch(j - start){
						case 0:		write |= 128;		break;										
						case 1:		write |= 64;		break;										
						case 2:		write |= 32;		break;										
						case 3:		write |= 16;		break;										
						case 4:		write |= 8;			break;										
						case 5:		write |= 4;			break;										
						case 6:		write |= 2;			break;										
						case 7:		write += 1;			break;					
						}
					}
				}							
				// The first byte opens a run of length 1.
				if (i == 0){
					etalon = write;
					count = 1;
				}else{
					if (etalon == write){
						count++;
						// The count sits in the low 6 bits of a byte whose top two bits are set,
						// so a run holds at most 63 (0xff = 0xc0 | 63); on the 64th equal byte, 63
						// are flushed and the current byte starts a new run.
						if (count > 63){
							write_repeating_bytes(0xff, fileOut, 1);	
							write_repeating_bytes(etalon, fileOut, 1);
							etalon = write;
							count = 1;
						}
					}else{
						// A single byte whose top two bits are not both set may be written bare;
						// any other byte needs a count prefix so a decoder does not read it as a
						// count.
						if (count == 1 && ((etalon & 0xc0) != 0xc0)){
						}else{
							write_repeating_bytes(count | 0xc0, fileOut, 1);
						}
						write_repeating_bytes(etalon, fileOut, 1);
						etalon = write;
						count = 1;									
					}
				}
				// After the last byte the pending run is flushed.
				if( i == (size_image - 1)){
					// The loop above already flushed any run past 63, so count is at most 63 here.
					if (count == 1 && ((etalon & 0xc0) != 0xc0)){
					}else{
						write_repeating_bytes(count | 0xc0, fileOut, 1);
					}		
					write_repeating_bytes(etalon, fileOut, 1);
				}						
			}
		}catch (Exception e){
			
		}
			
		return (null);
	}
	

	private void write_repeating_bytes(int value, OutputStream fileOut, int count) throws IOException{
		for (int i = 0; i < count; i++){
			fileOut.write(value);
		}
	}

}
