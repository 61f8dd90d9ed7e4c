package Main.Classes;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * Class to convert standart *.ice format to *.bmp file.
 *
 */
class Ice2Bmp extends Converting {

	/**
	 * The bmp_flag argument here plays no part; output mode is chosen per call to ConvertFile.
	 */
	public Ice2Bmp(boolean bmp_flag) throws IOException {
		super();
	}
	
	/**
	 * Function ConvertFile() to convert standart *.ice format to *.bmp file.
	 * 
	 * \param  imgfile_size  Image file size (bytes)
	 * \param  buffer  Image file content.
	 * \param  fileOut  Writing stream for resulted image file.
	 * \param  bmp_flag  Bmp flag (TRUE for bmp byte array, FALSE to write directly to file)
	 * \return bmp content if bmp_flag is set, otherwise null; null if the file could not be read
	 */
	public byte[] ConvertFile(int imgfile_size, byte[] buffer, OutputStream fileOut, boolean bmp_flag) throws IOException{
		// ToHex fills temp with two bytes of a value; each header field writes temp[1], then
		// temp[0], then zero bytes, so only two bytes of each 4-byte field carry the value.
		int[] temp = new int[2];
		byte[] data = null;
		int[] position = new int[1];
		
		// Nothing has been written yet when the source cannot be read.
		if(!ReadFile(imgfile_size, buffer)){
			return null;
		}
		
		// BMP rows must be padded to a multiple of 4 bytes, that is 32 one-bit pixels; width 100
		// gives width_temp 128, 16 bytes per row.
		int width_temp = width;
		if (width%32 != 0){
			width_temp = (width/32 + 1) * 32;
		}
		
		// 14-byte file header, 40-byte info header and 8-byte two-entry palette, then the padded
		// rows; width 100 and height 10 give 62 + 160 = 222 bytes.
		int size = 14 + 40 + 8 + (width_temp * height/8);
		
		// In stream mode data stays null and every write goes to fileOut instead.
		if (bmp_flag) data = new byte[size];
		
		write_repeating_bytes(0x42, position, fileOut, data, bmp_flag, 1);				// BMP Header (Уникальная сигнатура)
		write_repeating_bytes(0x4d, position, fileOut, data, bmp_flag, 1);				// (Зависит от значений в 'порядке байтов')
		ToHex(temp, size);
		write_repeating_bytes(temp[1], position, fileOut, data, bmp_flag, 1);			// Размер всего файла в байтах
		write_repeating_bytes(temp[0], position, fileOut, data, bmp_flag, 1);			// 
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 2);					// 
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 4);					// Reserved: 0, 0
		// 62 is the sum of both headers and the palette, so pixel data starts right after the
		// palette.
		write_repeating_bytes(62, position, fileOut, data, bmp_flag, 1);				// Смещение от начала файла до растровых данных
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 3);					// 
		write_repeating_bytes(40, position, fileOut, data, bmp_flag, 1);				// Размер информационной таблицы
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 3);					// 
		ToHex(temp, width);
		write_repeating_bytes(temp[1], position, fileOut, data, bmp_flag, 1);			// Ширина изображения
		write_repeating_bytes(temp[0], position, fileOut, data, bmp_flag, 1);			// 
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 2);					// 
		ToHex(temp, height);
		write_repeating_bytes(temp[1], position, fileOut, data, bmp_flag, 1);			// Высота изображения
		write_repeating_bytes(temp[0], position, fileOut, data, bmp_flag, 1);			// 
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 2);					// 
		write_repeating_bytes(1, position, fileOut, data, bmp_flag, 1);					// Число плоскостей
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 1);					// 
		write_repeating_bytes(1, position, fileOut, data, bmp_flag, 1);					// Глубина цвета одного пиксела - 1 бит
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 1);					// 
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 4);					// Компрессия отсутствует
		// Equals width_temp * height / 8, the pixel byte count.
		int size_image = size - 8 - 14 -40; 
		ToHex(temp, size_image);
		write_repeating_bytes(temp[1], position, fileOut, data, bmp_flag, 1);			// Размер изображения (bites)
		write_repeating_bytes(temp[0], position, fileOut, data, bmp_flag, 1);			// 
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 2);					// 
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 8);					// Resolution: 0, 0
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 4);					// Colors used: 0
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 4);					// Important colors: 0
		// Palette index 0 is black and index 1 is white, so a set pixel bit below means white.
		write_repeating_bytes(0, position, fileOut, data, bmp_flag, 4);					// Palette color 0: black 
	    write_repeating_bytes(0xff, position, fileOut, data, bmp_flag, 3);  		  	// Palette color 1: blue, green, red = 255 (white)
	    write_repeating_bytes(0, position, fileOut, data, bmp_flag, 1);        			// Palette color 1: reserved
	    
	    // A BMP with positive height stores the bottom row first, so rows are swapped top to
	    // bottom; with odd height the middle row stays in place.
	    byte[] Data_turn = new byte[width * height];
		System.arraycopy(Data, 0, Data_turn, 0, height * width);
		for(int i = 0; i < height/2; i++){
			for(int j = i * width; j < (i+1) * width; j++){
				byte tempData = Data_turn[j];
				// For j in row i, the partner is the same column (j % width) in row height - 1 -
				// i.
				Data_turn[j] = Data_turn[(j % width) + ((width) * (height - 1)) - (j/width) * width];
				Data_turn[(j % width) + ((width) * (height - 1)) - (j/width) * width] = tempData;
			}
		}for(int i = 0; i < height; i++){
			// One output byte per 8 pixels, width_temp / 8 bytes per row including padding.
			for(int k = 0; k < width_temp/8; k++){
				byte write = 0x00;			
				// The leftmost pixel of each group of 8 goes to the most significant bit.
				for(int j = i * width + k * 8; (j < i * width + k * 8 + 8) && ((j - (i * width + k * 8)) < width) && (j < width * height); j++){
					// A source value of 0 sets the bit, selecting palette entry 1 (white).
					if (Data_turn[j] == 0){
						switch(j - (i * width + k * 8)){										
						case 0:		write |= 128;		break;
						case 1:		write |= 64;		break;
						case 2:		write |= 32;		break;							
						case 3:		write |= 16;		break;							
						case 4:		write |= 8;			break;							
						case 5:		write |= 4;			break;							
						case 6:		write |= 2;			break;							
						// Bit 0 is not set yet at this point, so adding 1 equals OR-ing it.
						case 7:		write += 1;			break;				
						}
					}
				}
				write_repeating_bytes(write, position, fileOut, data, bmp_flag, 1);
			}
		}
		
		// null in stream mode.
		return (data);
	}
	
	
	/**
	 * Function writefile_or_writebytearray() to help convert standart *.ice format to *.bmp file.
	 * 
	 * \param  value  Current branch value to write.
	 * \param  position  Position in data array.
	 * \param  fileOut  Writing stream for resulted image file.
	 * \param  data  Data array (Null for direct write to file).
	 * \param  bmp_flag  Bmp flag (TRUE for bmp byte array, FALSE to write directly to file)
	 */
	private void writefile_or_writebytearray(int value, int[] position, OutputStream fileOut, byte[] data, boolean bmp_flag) throws IOException{
		// position advances only in array mode; data must have room for all size bytes.
		if (bmp_flag){
			data[position[0]++] = (byte)value;
		}else{
			// OutputStream.write(int) writes only the low 8 bits of value.
			fileOut.write(value);
		}
	}

	/**
	 * Function write_repeating_bytes() to write <code>count</code> times one byte value into file.
	 * 
	 * \param  value  Current value to write.
	 * \param  position  Position in data array.
	 * \param  fileOut  Writing stream for resulted image file.
	 * \param  data  Data array (Null for direct write to file).
	 * \param  bmp_flag  Bmp flag (TRUE for bmp byte array, FALSE to write directly to file)
	 * \param  count  Times to write current value.
	 */
	private void write_repeating_bytes(int value, int[] position, OutputStream fileOut, byte[] data, boolean bmp_flag, int count) throws IOException{
		for(int i = 0; i < count; i++){
			writefile_or_writebytearray(value, position, fileOut, data, bmp_flag);
		}
	}
}
