package Protocols.ASCIIISO;

import Main.Classes.Util.Convert;
import Main.Classes.Util.systemExit;

import Protocols.BasementISO.ISOFormatException;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * Базовый класс, на основе которого делается 128-битный ASCII аналог ISO
 * сообщений.
 */

public abstract class BaseIsoOperationsASCII128 implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseIsoOperationsASCII128(int[] lengths) {
		LENGTHS = lengths;
	}

	/**
	 * Конструктор по умолчанию. Использовать нельзя: завершает программу, так как
	 * массив LENGTHS обязателен.
	 */
	public BaseIsoOperationsASCII128() {
		systemExit.exit("Programmer must call constructor with pointer to LENGTHS array");
	}

	/**
	 * Время - шесть символов. В виде ЧЧММСС (24часа)
	 */
	protected SimpleDateFormat dateFormatterTime = new SimpleDateFormat("HHmmss");

	/**
	 * Имеет ли второй битамап
	 * 
	 * @return true, если имеет, и false - если - нет.
	 */
	private boolean hasBitmap2() {
		return hasBitmap2;
	}

	/**
	 * Возвращает максимальное число используемых битов в этом сообщении. 64 - если
	 * есть только первый битамап, и если есть два - 64*2=128
	 * 
	 * @return
	 */
	private int maxBitCount() {
		if (hasBitmap2())
			return 2 * SINGLE_BITMAP_LENGTH * BYTE_LENGTH;
		else
			return SINGLE_BITMAP_LENGTH * BYTE_LENGTH;
	}

	/**
	 * Проверить, устанавливает ли сообщение в качестве первого - второй битамап.
	 */
	private boolean checkBitmap2() {
		if ((msg[messageBitMapOffset] & (byte) 0x80) != 0)
			hasBitmap2 = true;
		else
			hasBitmap2 = false;

		return hasBitmap2;
	}

	/**
	 * Привязывает сообщение к классу. В процессе создаем первый битамап.
	 * 
	 * @param msg - сообщение, которое нужно проверить и разобрать на части. Если
	 *            подали null - создаем новый пустой объект.
	 * @throws ISOFormatException если входные данные не подходят
	 */
	public void BindData(byte[] msg) throws ISOFormatException {
		if (msg == null) {
			/*
			 * Минимальная длина: 4 байта типа сообщения и 8 байт первичного битмапа
			 */
			int len = MESSAGE_TYPE_LENGTH + SINGLE_BITMAP_LENGTH;
			this.msg = new byte[len];
			hasBitmap2 = false;
			java.util.Arrays.fill(bitflags, false);
		} else {
			if (msg.length < MESSAGE_TYPE_LENGTH + SINGLE_BITMAP_LENGTH)
				throw new ISOFormatException(String.format("Message is too short: %d bytes", msg.length));
			this.msg = msg;
			// Проверим, выставлен ли старший бит первого байта битмапа.
			// Если да - в сообщении есть второй битмап.
			checkBitmap2();
			if (msg.length < messageDataOffset())
				throw new ISOFormatException(String.format("Message is too short for second bitmap: %d bytes", msg.length));

			// Проверяем все биты в сообщении
			for (int i = 2; i < bitflags.length; i++) {
				if (bitIsSet(i))
					bitflags[i] = true;
				else
					bitflags[i] = false;
			}
		}
		count();
	}

	/** Получить сам объект - класс byte[] */
	public byte[] getData() {
		return msg;
	}

	/**
	 * Никто ведь не мешает изменить тип сообщения?
	 */
	public boolean setMessageType(String type) {
		if (type == null)
			return false;
		if (type.length() != MESSAGE_TYPE_LENGTH) {
			throw new IllegalArgumentException("Message type must be 2 bytes");
		}
		System.arraycopy(type.getBytes(), 0, msg, messageTypeOffset, MESSAGE_TYPE_LENGTH);
		return true;
	}

	/**
	 * Установить тип сообщения (MTI -- Message Type Indicator) среди: reversal,
	 * test messages, etc
	 * 
	 * @param type
	 */
	public void setMessageType(int type) {
		if (type < 1 || type > 9999)
			throw new IllegalArgumentException("invalid type (" + type + ") in IsoMsg.setMessageType()");

		String mt = String.format("%04d", type);
		setMessageType(mt);
	}

	/**
	 * Получить тип сообщения. Расшифровка четырехзначного кода
	 */
	public int getMessageType() {
		byte[] bcd = new byte[MESSAGE_TYPE_LENGTH];
		System.arraycopy(msg, messageTypeOffset, bcd, 0, MESSAGE_TYPE_LENGTH);
		try {
			return Integer.parseInt(new String(bcd));
		} catch (NumberFormatException e) {
			/* In case of format error, return invalid message Type */
			return -1;
		}

	}

	/**
	 * Получить биты с битамапом
	 * 
	 */
	public byte[] getBitMap() {
		int bitmapLengthToCopy = SINGLE_BITMAP_LENGTH;
		if (hasBitmap2()) {
			bitmapLengthToCopy += SINGLE_BITMAP_LENGTH;
		}
		byte[] bitmap = new byte[bitmapLengthToCopy];
		System.arraycopy(msg, messageBitMapOffset, bitmap, 0, bitmapLengthToCopy);

		return bitmap;
	}

	/**
	 * Определяет положение и размер каждой части.
	 * 
	 * @throws ISOFormatException
	 */
	protected void count() throws ISOFormatException {
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = -1;

		int cursor = messageDataOffset();
		int maxBitNum = maxBitCount();

		for (int i = 2; i <= maxBitNum; i++) {
			if (true == bitflags[i]) {
				offsets[i] = cursor;
				int length = getExistingFldLength(msg, cursor, i);
				if (length < 0 || length > msg.length - cursor)
					throw new ISOFormatException(String.format("Field %d exceeds message length", i));
				cursor += length;
			}
		}
	}

	/*
	 * @param bit the bit in both bitmap which should be set*
	 */
	private final void setBit(int bit) {
		setBit(bit, true);
	}

	/*
	 * @param bit the bit in both bitmap which should be RESET
	 */
	private final void resetBit(int bit) {
		setBit(bit, false);
	}

	private final void setBit(int bit, boolean set) {
		if (bit < 1 || bit > maxBitCount()) {
			throw new ISOFormatException(String.format("Incorrect bit number %d when allowed [1..%d]", bit, maxBitCount()));
		}
		bitflags[bit] = set;
		bit--; // bits always start from 1.

		int byteNumber = (bit + messageBitmapOffset) / 8; // Число байт, в которых содержится указанный бит
		// Какой бит указан в этом байте. Принимает значения от 0 ло 7.
		int position = bit % 8;

		byte mask = 0x00000000;

		// Извлекаем маску
		switch (position) {
		case 0:
			mask = (byte) 0x80;
			break;
		case 1:
			mask = (byte) 0x40;
			break;
		case 2:
			mask = (byte) 0x20;
			break;
		case 3:
			mask = (byte) 0x10;
			break;
		case 4:
			mask = (byte) 0x08;
			break;
		case 5:
			mask = (byte) 0x04;
			break;
		case 6:
			mask = 0x02;
			break;
		case 7:
			mask = 0x01;
			break;
		}

		// Теперь выставляем бит
		if (set)
			msg[byteNumber] |= mask;
		else {
			// Убираем бит
			mask = (byte) (mask ^ 0xffffffff);

			msg[byteNumber] &= mask;
		}
	}

	/**
	 * сколько байт занимает указанный раздел
	 * 
	 * @param fieldOffset   смещение в данных, где туловище поля
	 * @param bitNumber     номер поля
	 */
	private int getExistingFldLength(byte msg[], int fieldOffset, int bitNumber) {

		int length; // Длина поля

		switch (LENGTHS[bitNumber]) {
		case LLVAR:
			length = readVarLength(msg, fieldOffset, 2, bitNumber);
			break;
		case LLLVAR:
			length = readVarLength(msg, fieldOffset, 3, bitNumber);
			break;
		case LLLLLLVAR:
			// 6 позиций длина
			length = readVarLength(msg, fieldOffset, 6, bitNumber);
			break;
		case INVALID:
			throw new ISOFormatException("IsoMsg.count: Invalid length for field " + bitNumber + ".");
		default:
			if (LENGTHS[bitNumber] < 0) {
				throw new ISOFormatException(String.format("Unknown length of field for %d.", bitNumber));
			}
			length = LENGTHS[bitNumber]; // фиксированный размер
			break;
		}

		return length;
	}

	/**
	 * Читает длину поля переменной длины вместе с префиксом и сверяет её с размером сообщения
	 */
	private int readVarLength(byte msg[], int fieldOffset, int digits, int bitNumber) {
		if (fieldOffset < 0 || digits > msg.length - fieldOffset)
			throw new ISOFormatException(String.format("Length prefix of field %d exceeds message length", bitNumber));
		int value = Convert.toIntA(msg, fieldOffset, digits);
		if (value < 0 || value > msg.length - fieldOffset - digits)
			throw new ISOFormatException(String.format("Field %d exceeds message length", bitNumber));
		return digits + value;
	}

	/**
	 * Поиск поля с указанным номером 1..128.
	 * 
	 * @param bit Fild number
	 * @return Данные из поля или пустая строка, если там данных нет
	 */
	public String getDataField(int bit) {
		if (bit < 1 || bit > 128)
			throw new IllegalArgumentException("IsoMsg.getDataField() bit parameter ( " + bit
					+ ") was outside the range [1, 64].");

		byte[] field = null;

		if (true == bitflags[bit]) {
			int length = getExistingFldLength(msg, offsets[bit], bit);
			field = new byte[length];
			System.arraycopy(msg, offsets[bit], field, 0, length);

			return new String(field);
		} else {
			return "";
		}
	}

	/**
	 * Размещает данные в битмапе, в заданной позиции
	 * 
	 * @param bit   номер поля в битмапе
	 * @param value новые данные
	 */
	public void setDataField(int bit, String value) {
		String workValue;

		if (value == null)
			workValue = "";
		else
			workValue = value;

		// Проверим, верный ли был номер
		if (bit < 1 || bit > 128)
			throw new IllegalArgumentException(
					"IsoMsg.setDataField() bit parameter ( " + bit + ") was outside the range [1, 128].");

		// Массив, используемый, если придется заниматься вычитками
		byte[] bcd = null;

		// Это новое значение в ASCII
		byte[] valBytes = workValue.getBytes();
		int length = 0;

		// Это значит - что поле уже есть
		if (true == bitflags[bit]) {
			if (LENGTHS[bit] > 0) {
				// Это текущее значение длины

				if (workValue.length() == 0) {
					// Нужно удалить поле: его текущая длина вырезается из сообщения
					length = LENGTHS[bit];
					// Далее - это все оно - и никуда не прыгаем
				} else {

					// Это фиксированный бит. Наверное, можно просто скопировать на его
					// место новое значение?
					if (workValue.length() != LENGTHS[bit])
						throw new ISOFormatException(String.format("Incorrect length of fixed-length field %d", bit));
					// Если сюда попали, дальше не прыгаем, и дальше не работаем.
					System.arraycopy(valBytes, 0, msg, offsets[bit], LENGTHS[bit]);

					// Пересчитаем положение полей
					count();
					return;
				}
			} // if (LENGTHS[bit] > 0) {
			else if (LENGTHS[bit] < 0) {
				if (LENGTHS[bit] == -2) {
					bcd = new byte[2];
					System.arraycopy(msg, offsets[bit], bcd, 0, bcd.length);
					length = 2 + Integer.parseInt(new String(bcd));

				}
				else if (LENGTHS[bit] == -3) {
					bcd = new byte[3];
					System.arraycopy(msg, offsets[bit], bcd, 0, bcd.length);
					length = 3 + Integer.parseInt(new String(bcd));
				}
				else if (LENGTHS[bit] == -5) {
					bcd = new byte[6];
					System.arraycopy(msg, offsets[bit], bcd, 0, bcd.length);
					length = 6 + Integer.parseInt(new String(bcd));
				}
				// Если полученное и внесенное значения имеют одинаковый размер - нужно их
				// просто обменять.

			} else {
				throw new RuntimeException(
						"IsoMsg.setDataField(): invalid value in the LENGTHS array for field " + bit);
			}

			if (length == valBytes.length) {

				// Просто вставляем наш вариант
				System.arraycopy(valBytes, 0, msg, offsets[bit], length);

				// Пересчитаем положение полей
				count();
				return;
			}

			byte oldmsg[] = new byte[msg.length];
			System.arraycopy(msg, 0, oldmsg, 0, msg.length);
			msg = new byte[oldmsg.length + (valBytes.length - length)];
			/* copy over to the new array */
			System.arraycopy(oldmsg, 0, msg, 0, offsets[bit]);
			int nextbit = bit + 1;
			System.arraycopy(valBytes, 0, msg, offsets[bit], valBytes.length);
			while (nextbit < offsets.length && offsets[nextbit] == -1) {
				nextbit++;
			}

			if (nextbit != offsets.length) {
				int nextoffset = offsets[bit] + valBytes.length;
				System.arraycopy(oldmsg, offsets[nextbit], msg, nextoffset, oldmsg.length - offsets[nextbit]);
			}
			/*
			 * Next two lines handle a special case when on "receive" side a field is
			 * received with length 2, and then we want to set that field to length of 0
			 */
			if (valBytes.length == 0)
				resetBit(bit);

			// Пересчитаем положение полей
			count();

		} // END П ЕРВОЕ ЕСЛИ - ЭТО ПРОВЕРКА, ЕСТЬ ЛИ ВООБЩЕ ПОЛЕ

		// Поля ещё нет, а данные не пусты.
		// If setDataField(i, null) is called when i is not set, then nothing
		// happens.
		else if (false == bitflags[bit] && valBytes.length > 0) {

			byte oldmsg[] = msg;
			if (bit > maxBitCount()) {
				msg = new byte[oldmsg.length + SINGLE_BITMAP_LENGTH];
				int oldDataOffset = messageDataOffset();

				System.arraycopy(oldmsg, 0, msg, 0, oldDataOffset);
				// turn on the second bitmap bit
				hasBitmap2 = true;
				System.arraycopy(oldmsg, oldDataOffset, msg, oldDataOffset + SINGLE_BITMAP_LENGTH,
						oldmsg.length - oldDataOffset);
				// Теперь нужно добавить во вторую копию первый бит, что бы показать, что там
				// есть такое поле
				// set bit one
				setBit(1, true);

				// Всё, все это сделали - пересчитаем все еще раз
				count();

				oldmsg = msg;
			}

			// У нас ещё не ничего нет, поэтому расширяем буфер на размер данных нового поля.
			msg = new byte[oldmsg.length + valBytes.length];

			int nextbit = bit + 1;
			int maxBit = maxBitCount();

			// должен переместиться на следующую ячейку
			while (nextbit <= maxBit && offsets[nextbit] == -1)
				nextbit++;

			// we are at the end of the line.
			if (nextbit > maxBit) {
				System.arraycopy(oldmsg, 0, msg, 0, oldmsg.length);
				System.arraycopy(valBytes, 0, msg, oldmsg.length, valBytes.length);
				setBit(bit);
				// Пересчитаем положение полей
				count();
				return;
			}

			/* else */
			System.arraycopy(oldmsg, 0, msg, 0, offsets[nextbit]);

			System.arraycopy(valBytes, 0, msg, offsets[nextbit], valBytes.length);

			int nextoffset = offsets[nextbit] + valBytes.length;
			System.arraycopy(oldmsg, offsets[nextbit], msg, nextoffset, oldmsg.length - offsets[nextbit]);
			setBit(bit);

			// Пересчитаем положение полей
			count();
		}
	}

	/**
	 * Проверяет, установлен ли в битмапе сообщения соответствующий бит (указатель на поле)
	 * 
	 * @param bit номер проверяемого бита (от 1 до 64/128)
	 */
	public boolean bitIsSet(int bit) {
		int maxBitNum = maxBitCount();

		// wrong number
		if (bit > maxBitNum)
			return false;

		bit--; // index for bits are from 1..64/128

		int byteNumber = (bit + messageBitmapOffset) / 8; // Число байт, в которых содержится указанный бит
		// В каком байте, по порядку, находится искомый бит
		int position = bit % 8;

		int mask = 0x00000080;

		// Извлекаем маску
		switch (position) {
		case 0:
			mask = 0x00000080;
			break;
		case 1:
			mask = 0x00000040;
			break;
		case 2:
			mask = 0x00000020;
			break;
		case 3:
			mask = 0x00000010;
			break;
		case 4:
			mask = 0x00000008;
			break;
		case 5:
			mask = 0x00000004;
			break;
		case 6:
			mask = 0x00000002;
			break;
		case 7:
			mask = 0x00000001;
			break;
		}

		if (0 != (msg[byteNumber] & mask))
			// Это значит, что хотя бы один требуемый бит установлен.
			return true;
		else
			// Это значит, что все биты из маски обнулены
			return false;
	}

	/** Дата. Формат ISO, MMDD, 4 символа */
	protected SimpleDateFormat dateFormatterDate = new SimpleDateFormat("MMdd");

	protected static final int LLVAR = -2;
	protected static final int LLLVAR = -3;
	protected static final int LLLLLLVAR = -5;
	protected static final int INVALID = 0;

	/** Длина поля с типом сообщения. */
	private static int MESSAGE_TYPE_LENGTH = 4;
	private static int BYTE_LENGTH = 8; // byte consists of 8 bits
	private static int SINGLE_BITMAP_LENGTH = 8; // bitmap is 8 bytes long
	/** представляет собой биты 1..64/128 как in-memory флаг. */
	private boolean[] bitflags = new boolean[129];
	/** the positions of data fields 1..64/128 in msg */
	private int[] offsets = new int[129];
	/** the substrate byte[] */
	private byte[] msg;
	/** если установлено - то здесь есть 128 битов, если нет - 64 */
	private boolean hasBitmap2;

	private int messageTypeOffset = 0;
	private int messageBitMapOffset = MESSAGE_TYPE_LENGTH;
	private int messageBitmapOffset = messageBitMapOffset * 8;

	protected int[] LENGTHS;

	/** Индикатор начала полей */
	private int messageDataOffset() {
		int bitmapCount = 1;
		if (hasBitmap2) {
			bitmapCount = 2;
		}

		return MESSAGE_TYPE_LENGTH + SINGLE_BITMAP_LENGTH * bitmapCount;
	}

}
