/*
 * Encodes an SSID and password for the multicast sender in two forms. getPackageDataResult gives
 * dotted 239.x.y.z group addresses whose lower octets carry a field id, a position and a byte
 * value. getPackageDataPackageResult gives integers meant as payload lengths, made of a fixed
 * preamble and the password bytes offset by 200. Both forms end a field with a checksum from
 * getOneSequenceIndex, the low 8 bits of the byte sum.
 */
package com.telbevan.configure;

import android.util.Log;

import java.util.ArrayList;

public class NewPackageDataHelper {


    /**
     * 获取IP
     * @param ssid
     * @param password
     * @return
     */
	public static ArrayList<String> getPackageDataResult(String ssid, String password) {

        return  getSendBuffer( ssid, password);

	}

    public static ArrayList<Integer> getPackageDataPackageResult(String ssid, String password) {

        return  getDataPackageSendBuffer( ssid, password);

    }




    /**
     * 返回用来发送的组播地址
     *
     * @param ssId
     * @param psw
     * @return
     */
    private static ArrayList<String> getSendBuffer(String ssId, String psw) {
        ArrayList<String> dataPackageSendBuffer = new ArrayList<String>();


        byte[] ssidbyte = ssId.getBytes();
        byte[] pswbyte = psw.getBytes();



        int index=0;



        // First octet of every address, inside the IPv4 multicast range.
        String  ssidstr="239";

        for(int i=6;i<12;i++){
            index=i;
            String  ssids=ssidstr+"."+index;

            ssids=ssids+".0.0";
            dataPackageSendBuffer.add(ssids);
        }


        // Third octet 12 marks the SSID field; position 0 holds the byte count + 1, so "ab" gives
        // 239.12.0.3.
        index=12;
        String  ssids=ssidstr+"."+index+".0.";
        ssids+=ssidbyte.length+1;
        dataPackageSendBuffer.add(ssids);

        // 每个字节发送两次
        for (int i = 0; i < ssidbyte.length; i++) {
            int  b=ssidbyte[i];
            b=b&0xff;
            ssids=ssidstr+"."+index;
            ssids=ssids+"."+(i+1);
            ssids=ssids+"."+b;

            dataPackageSendBuffer.add(ssids);
            dataPackageSendBuffer.add(ssids);
        }


        // Closing address at position count + 1 holds the checksum; for "ab" the sum 195 gives
        // 239.12.3.195.
        int sum=getOneSequenceIndex(ssidbyte);
        String  ss=ssidstr+"."+index;
        ss+="."+(ssidbyte.length+1);
        ss+="."+sum;
        dataPackageSendBuffer.add(ss);

        for(int i=6;i<12;i++){
            index=i;
            ssids=ssidstr+"."+index;

            ssids=ssids+".0.0";
            dataPackageSendBuffer.add(ssids);
        }

        index=14;
        ssids=ssidstr+"."+index+".0.";

        ssids+=pswbyte.length+1;
        dataPackageSendBuffer.add(ssids);

        for (int i = 0; i < pswbyte.length; i++) {
            int  b=pswbyte[i];
            b=b&0xff;
            String  sps=ssidstr+"."+index;
            sps=sps+"."+(i+1);
            sps=sps+"."+b;

            dataPackageSendBuffer.add(sps);
            dataPackageSendBuffer.add(sps);
        }
        sum=getOneSequenceIndex(pswbyte);
        String  pss=ssidstr+"."+index;
        pss+="."+(pswbyte.length+1);
        pss+="."+sum;
        dataPackageSendBuffer.add(pss);

        return dataPackageSendBuffer;


    }


    private static ArrayList<Integer> getDataPackageSendBuffer(String ssId, String psw) {
        ArrayList<Integer> dataPackageSendBuffer = new ArrayList<Integer>();


        byte[] pswbyte = psw.getBytes();

        // Preamble of 20 pairs of 40 and 50, 40 values in all.
        for (int i=0;i<20;i++){
            dataPackageSendBuffer.add(40);
            dataPackageSendBuffer.add(50);
        }





        // An empty password adds 20 values of 160 and nothing more; otherwise 10 values of 160
        // plus the character count, one value per byte, then the checksum.
        if(psw.length()==0){
            for (int i=0;i<20;i++){

                dataPackageSendBuffer.add(160+psw.length());
            }

        }else{
            for (int i=0;i<10;i++){

                dataPackageSendBuffer.add(160+psw.length());
            }

          for (int i = 0; i < pswbyte.length; i++) {
                // Bytes are signed, so any byte above 0x7F gives a value below 200; the password
                // "12" adds ten 162s, 249, 250 and then 200 + 99 = 299, for 53 values in all.
                int ipsw = pswbyte[i];
                dataPackageSendBuffer.add(200+ipsw);
         }
         int sum=getOneSequenceIndex(pswbyte);
         int pswl=200+sum;
        dataPackageSendBuffer.add(pswl);


        }



        return dataPackageSendBuffer;


    }


    /**
     * Sums the signed bytes and keeps the last two hex digits, which are the low 8 bits (0–255)
     * even for negative sums, because toHexString uses two's complement. Examples: 195 gives c3,
     * so 195; 300 gives 12c, so 2c, which is 44; an empty array gives 0.
     */
    private static int getOneSequenceIndex(byte[] oneSequenceStrBuffer) {
        int sum = 0;
        for (int i = 0, length = oneSequenceStrBuffer.length; i < length; i++) {
            sum += oneSequenceStrBuffer[i];
        }

        String sdd = Integer.toHexString(sum);

        // 提取低8位
        if (sdd.length() > 2) {
            sdd = sdd.substring(sdd.length() - 2);
        }

        Log.i("configure2",
                "Send---getOneSequenceIndex-sum=" + sum);

        return hexToDec(sdd);
    }

    /**
     * Parses base 16; malformed input prints the trace and yields 0.
     */
    public static int hexToDec(String string) {
        int rs = 0;
        try {
            rs = Integer.parseInt(string, 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return rs;
    }


}
