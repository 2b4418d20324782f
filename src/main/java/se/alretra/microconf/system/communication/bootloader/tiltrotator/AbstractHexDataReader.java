package se.alretra.microconf.system.communication.bootloader.tiltrotator;

public abstract class AbstractHexDataReader implements IHexDataReader{
		
	
	private int length;
	protected String  storedHexText;

	public int getDataLength() {
		return length;
	}

	/**
	 * Maps one ASCII hex digit to its value; only '0'-'9' and uppercase 'A'-'F' give 0..15, e.g.
	 * 'B' (0x42) - 0x37 = 11.
	 */
	public byte hexToByte(byte in) {
		if (in <= 0x39)
			return ((byte) (in - 0x30)); // 0 to 9
		return ((byte) (in - 0x37)); // A to F
	}

	public byte[] getConvertedData()
	{
		return convertData(storedHexText);
	}

	/**
	 * Converts hex file text into the actual raw binary data.
	 * Removes the :<ByteCount><Address><Record Type Field> header of every record
	 * and keeps only the data of data records.
	 * @param storedHexText 
	 * @return the converted data
	 */

	public byte[] convertData(String storedHexText) 
	{
		
		// Output is fixed at 128 KiB, so converted data longer than that overflows the buffer.
		byte[] buf = new byte[1024*128];
		byte[] data = new byte[1024*128];
		
		length = storedHexText.length();
		int i = 0;
		int cCnt = 0;
		int bcnt = 0;
		int recType = 0;
		int bufCnt = 0;
		int hCnt = 0;
		length = storedHexText.length();
		
		data = storedHexText.getBytes();

		while (i < length) 
		{
			if (data[i] == ':') 
			{
				cCnt = 0;
				hCnt = 0;
			}

			if (cCnt == 1)
				bcnt = hexToByte(data[i]) << 4;
			if (cCnt == 2)
				bcnt |= hexToByte(data[i]);

			if (cCnt == 7)
				recType = hexToByte(data[i]) << 4;
			if (cCnt == 8)
				recType |= hexToByte(data[i]);

			// Characters 9..0x28 are at most 32 data digits, i.e. 16 bytes per record; digits past
			// that are ignored.
			if (cCnt >= 9 && cCnt <= 0x28) 
			{
				// Only data records (type 00) are kept, and only 2*bytecount digits, so the
				// checksum digits after them are dropped.
				if ((recType == 0x00) && (cCnt < ((bcnt * 2) + 0x09))) 
				{
					// Two digits form one byte: the first is shifted into the high nibble, the
					// second completes it and advances bufCnt.
					if (hCnt == 0) 
					{
						buf[bufCnt] = (byte) (hexToByte(data[i])<< 4);
						hCnt = 1;
					} 
					else 
					{
						buf[bufCnt] |= hexToByte(data[i]);
						bufCnt++;
						hCnt = 0;
					}

				}
			}

			i++;
			cCnt++;
		}
		//Rembember length of converted file
		length = bufCnt;
		return buf;
	}
}
