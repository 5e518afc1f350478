/*
 * Encodes an SSID and password as a list of integers for the length channel, each data value
 * between 593 and 848. Every byte becomes two values, and each value packs one nibble of the byte
 * with a 4-bit check built from the value's sequence index; the first value's check also uses the
 * previous byte. generatePacketName fills separate SSID and password lists, which
 * addBufferDataType chooses by type tag, and getSendBuffer joins them behind a preamble and field
 * headers.
 */
package com.telbevan.configure;

import java.util.ArrayList;

public class PackageDataHelper {


	/**
	 * Tags compared with equals in addBufferDataType; any other tag stores nothing.
	 */
	private final static String tag1 = "SSID";
	private final static String tag2 = "PSW";



	public static ArrayList<Integer> getPackageDataResult(String ssid, String psw) {


		ArrayList<Integer> dataPackageSendBuffer = new ArrayList<Integer>();
		ArrayList<Integer> dataPackagePswSendBuffer = new ArrayList<Integer>();


		// Both lists start empty and are filled in place before getSendBuffer reads them.
		generatePacketName(ssid, psw,dataPackageSendBuffer, dataPackagePswSendBuffer);


		ArrayList<Integer> dataSendBuffer = getSendBuffer(
				ssid.getBytes(), psw.getBytes(), dataPackageSendBuffer,
				dataPackagePswSendBuffer);




		return dataSendBuffer;

	}


	private static void generatePacketName(String ssid, String psw, ArrayList<Integer> dataPackageSendBuffer, ArrayList<Integer> dataPackagePswSendBuffer){
		// Default-charset bytes; getSendBuffer takes its counts from the same getBytes calls.
		byte[] ssidbyte = ssid.getBytes();

		byte[] pswByte = psw.getBytes();

		Byte byteBefore;
		Byte byteThis;


		for (int i = 0; i < ssidbyte.length; i++) {
			if (i == 0) {

				byteBefore = (byte) 0x00;
				byteThis = (ssidbyte[i]);
			}else{
				byteBefore = ssidbyte[i - 1];
				byteThis = (ssidbyte[i]);
			}
			// Byte i yields the values with sequence indexes i*2 and i*2+1, and index % 16 wraps
			// every 8 bytes.
			generateOneSequenceIndex(i * 2, byteBefore,
					byteThis, tag1, dataPackageSendBuffer,
					dataPackagePswSendBuffer);
		}

		for (int i = 0; i < pswByte.length; i++) {
			if (i == 0) {

				byteBefore = (byte) 0x00;
				byteThis = (pswByte[i]);
			}else{
				byteBefore = pswByte[i - 1];
				byteThis = (pswByte[i]);
			}

			generateOneSequenceIndex(i * 2, byteBefore, byteThis, tag2,
					dataPackageSendBuffer, dataPackagePswSendBuffer);
		}


	}






	/**
	 *
	 * @param indexOfPackageString
	 * @param oneSequenceDataBegin
	 *            上一个字符,第一个字符时为0;
	 * @param oneSequenceStrBuffer
	 *            发送端单个字符,这个在每个序列里面都会改变;
	 * @param type
	 */
	private static void generateOneSequenceIndex(int indexOfPackageString,
			Byte oneSequenceDataBegin, Byte oneSequenceStrBuffer, String type,
			ArrayList<Integer> dataPackageSendBuffer,
			ArrayList<Integer> dataPackagePswSendBuffer) {

		Byte A0;
		Byte A1;
		Byte A2;
		Byte A3;

		// 上一个字符低四位异或包序号
		A0 = (byte) (oneSequenceDataBegin & 0x0F ^ indexOfPackageString % 16);

		// oneSequenceStrBuffer高四位
		A1 = (byte) ((oneSequenceStrBuffer & 0x000000FF) >> 4);

		// A0 becomes the high nibble and A1 the low one, offset by 593; for SSID "a" (0x61) at
		// index 0 with previous 0, A0 is 0 and A1 is 6, giving 599.
		int dataPackage1 = ((A0 << 4 | A1) & 0xff) + 593;

		addBufferDataType(dataPackage1, type, dataPackageSendBuffer,
				dataPackagePswSendBuffer);

		// 带符号右移取高四位,异或下一个包序号
		int highBits = oneSequenceStrBuffer >> 4;
		// For bytes above 0x7F the signed shift makes highBits negative, but its low 4 bits are
		// still the high nibble, and the & 0xff below drops the rest; for "a", 1 ^ 6 = 7 and A3 =
		// 1 give 0x71 + 593 = 706.
		A2 = (byte) ((indexOfPackageString + 1) % 16 ^ highBits);

		// oneSequenceStrBuffer低四位
		A3 = (byte) (oneSequenceStrBuffer & 0x0F);

		int dataPackage2 = ((A2 << 4 | A3) & 0xff) + 593;

		addBufferDataType(dataPackage2, type, dataPackageSendBuffer,
				dataPackagePswSendBuffer);


	}


	private static void addBufferDataType(int dataPackage1, String type,
			ArrayList<Integer> dataPackageSendBuffer,
			ArrayList<Integer> dataPackagePswSendBuffer) {
		if (type.equals(tag1)) {
			dataPackageSendBuffer.add(dataPackage1);
		}

		if (type.equals(tag2)) {
			dataPackagePswSendBuffer.add(dataPackage1);
		}
	}



	/**
	 * 返回dataSendBuffer     用来发送
	 * @param ssidBytes
	 * @param pswBytes
	 * @param dataPackageSendBuffer
	 * @param dataPackagePswSendBuffer
     * @return
     */
	private static ArrayList<Integer> getSendBuffer(byte[] ssidBytes,
			byte[] pswBytes, ArrayList<Integer> dataPackageSendBuffer, ArrayList<Integer> dataPackagePswSendBuffer) {
		// Preamble of three (3, 23) pairs, then for each field a marker (1199 for the SSID, 1259
		// for the password), the byte count + 593 and the field's values. SSID "a" with an empty
		// password gives 3,23,3,23,3,23,1199,594,599,706,1259,593; the list length is always 10 +
		// 2 × (SSID bytes + password bytes).
		ArrayList<Integer> dataSendBuffer = new ArrayList<Integer>();

		for (int i = 0; i < 3; i++) {
			dataSendBuffer.add(3);
			dataSendBuffer.add(23);
		}

		int ssidl=1199;
		dataSendBuffer.add(ssidl);
		int ssida=ssidBytes.length+593;
		dataSendBuffer.add(ssida);

		for (int i = 0; i < dataPackageSendBuffer.size(); i++) {
			dataSendBuffer.add(dataPackageSendBuffer.get(i));
		}




		int sidpswl=1259;
		dataSendBuffer.add(sidpswl);
		int pswl=pswBytes.length+593;
		dataSendBuffer.add(pswl);



		for (int i = 0; i < dataPackagePswSendBuffer.size(); i++) {
			dataSendBuffer.add(dataPackagePswSendBuffer.get(i));
		}


		return dataSendBuffer;
	}

}
