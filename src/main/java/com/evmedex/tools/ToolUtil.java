package com.evmedex.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUtil {



	// long (8 bytes) to a big-endian byte array
	public static byte[] longToBytes(long num) {
		byte[] bytes = new byte[8];
		// >>> shifts in zeros, and the byte cast keeps the low 8 bits. Example: 0x0102 ends in
		// bytes 1, 2.
		bytes[0] = (byte) (num >>> 56);
		bytes[1] = (byte) (num >>> 48);
		bytes[2] = (byte) (num >>> 40);
		bytes[3] = (byte) (num >>> 32);
		bytes[4] = (byte) (num >>> 24);
		bytes[5] = (byte) (num >>> 16);
		bytes[6] = (byte) (num >>> 8);
		bytes[7] = (byte) num;
		return bytes;
	}


	/**
	 * Substring of at most iLen characters, starting at the 1-based position i
	 * @param istrSource source string
	 * @param i          1-based start position
	 * @param iLen       number of characters
	 */
	public static  String subString(String istrSource, int i, int iLen) {
		String temp="";

		if (temp.equals(istrSource)) return "";

		String rlt="";
		// Clamps iLen to the characters left from position i. Example: ("abcdef", 3, 10) gives
		// "cdef". A null source is not caught by the empty check.
		int intStrLen = (istrSource.length() - i) + 1;
		if (iLen > intStrLen) {
			iLen = intStrLen;
		}

		rlt=istrSource.substring(i-1, (i-1) + iLen);
		return rlt;
	}



	/**
	 * The rightmost iLen characters of the string
	 * @param istrSource source string
	 * @param iLen       number of characters
	 */
	public static String strRight(String istrSource, int iLen) {

		String temp="";

		if (temp.equals(istrSource)) return "";

		int str = istrSource.length();

		if (iLen>str ) iLen=str;

		// Example: ("abcdef", 2) calls subString(source, 5, 2) and gives "ef".
		return subString(istrSource, str-iLen+1, iLen);
	}



	/**
	 * The leftmost iLen characters of the string
	 * @param istrSource source string
	 * @param iLen       number of characters
	 */
	public static String strLeft(String istrSource, int iLen) {

		String temp2="";


		if (temp2.equals(istrSource)) return "";

		return subString(istrSource, 1, iLen);
	}
	
	// Upper-cases the first letter if it is a lower-case ASCII letter
	public static String getUpperOne(String s) {
		char[] cs = s.toCharArray();
		// 97 to 122 are 'a' to 'z', and subtracting 32 gives the upper-case letter. An empty
		// string throws here.
		if (cs[0] >= 97 && cs[0] <= 122) {
			cs[0] -= 32;
		}
		return String.valueOf(cs);
	}
	
	
	
	
	public static String formatNumber(Float value) {
		 return formatNumber(value, "###");
	}
	
	
	public static String repeatChar(String cStr, Integer iLen) {
		// The buffer already holds one copy, so the loop adds iLen - 1 more. Any iLen of 1 or less
		// yields a single copy. Example: ("0", 3) gives "000".
		StringBuffer sb = new StringBuffer(cStr.toString());

		for (int i = 0; i < iLen - 1; i++) {
			sb.append(cStr);
		}
		return sb.toString();
	}
	
	
	public static Double formatDouble(Object obj, Integer iLen ) {
		 String s="#";
		 
		 if (null!=iLen && iLen.intValue()>0) {
			s= "#."+ ToolUtil.repeatChar("0",iLen.intValue()) ;
		 }
		
		 DecimalFormat   df=new   DecimalFormat(s, DecimalFormatSymbols.getInstance(Locale.US));
         // The value is formatted as text and parsed back, so it is rounded to iLen decimals.
         // Example: 3.14159 with 2 uses "#.00", gives "3.14", then 3.14. Empty input gives 0.
         return isNotEmpty(obj)? Double.valueOf(df.format(obj)).doubleValue():0;
	}
	public static  Float formatFloat(Object obj, Integer iLen) {
		 String s="#";
		 
		 if (null!=iLen && iLen.intValue()>0) {
			s= "#."+ ToolUtil.repeatChar("0",iLen.intValue()) ;
		 }
		
		 DecimalFormat   df=new   DecimalFormat(s, DecimalFormatSymbols.getInstance(Locale.US));
         return  isNotEmpty(obj)? Float.valueOf(df.format(obj)).floatValue():0;
	}
	
	public static Double formatDouble(Object obj) {
		 return formatDouble(obj,2);
	}
	
	
	public static Float formatFloat(Object obj) {
		 return formatFloat(obj,2);
	}
	
	public static String formatNumber(Double value) {
		 return formatNumber(value, "###");
	}
	

	public static String formatNumber(Float value, int iLen) {
		
		 String s="###0";
		 
		 if (iLen>0) {
			if (iLen>4) iLen=4;
			// Decimals are capped at 4. Example: iLen 2 gives "###0.00"; iLen 7 gives "###0.0000".
			s="###0."+ subString("000000",1,iLen);
		 }
		 return formatNumber(value, s);
	}
	
	public static String formatNumber(Double value, int iLen) {
		
		 String s="###0";
		 
		 if (iLen>0) {
			if (iLen>4) iLen=4;
			s="###0."+ subString("000000",1,iLen);
		 }
		 return formatNumber(value, s);
	}
	
	public static String formatNumber(Float value, String iFormat) {

        DecimalFormat df = new DecimalFormat(iFormat, DecimalFormatSymbols.getInstance(Locale.US));

		return df.format(value);
	}
	
	public static String formatNumber(Double value, String iFormat) {

        DecimalFormat df = new DecimalFormat(iFormat, DecimalFormatSymbols.getInstance(Locale.US));

		return df.format(value);
	}
	
	
	/**
     * Checks whether an object is empty
     * @param obj the object to check
     * @return true for null, a blank string, an empty array, collection or map; otherwise false
     */
    @SuppressWarnings("rawtypes")
	public static final boolean isEmpty(Object obj) {

        if (obj == null) {
            return true;
        }

        if (obj instanceof String) {
            // Strings are trimmed first, so whitespace-only text counts as empty. Other objects,
            // numbers included, are never empty.
            return "".equals(String.valueOf(obj).trim());
        }

        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }

        if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        return false;
    }

    /**
     * Checks whether an object is not empty
     * @param obj the object to check
     * @return the negation of isEmpty(obj)
     */
    public static final boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
    
    
	public static String delGroupOfAs(String istrSource)
	{
		// Removes the alias part of each " AS " column, up to the next ','

		String rltr="";

		String istrTemp = istrSource;

		// position of " AS "
		int  inIndex = istrTemp.toUpperCase().indexOf(" AS ");
		// A match at index 0 is not handled, since the loop needs inIndex > 0. Example: "a AS x, b
		// AS y" gives "a, b".
		while ((inIndex > 0))
		{
			// keep the text before it
			rltr = rltr + ToolUtil.subString(istrTemp, 1, inIndex);
			// drop the kept text
			istrTemp = istrTemp.substring(inIndex+1,istrTemp.length());
			// find the following ','
			int iEndInt = istrTemp.toUpperCase().indexOf(",");
			if (iEndInt > 0)
			{
				// Keeps the ',' itself, so the separator stays between the kept columns.
				istrTemp = istrTemp.substring(iEndInt,istrTemp.length());
			}
			else
			{
				// With no ',' after the last alias, everything after that alias is dropped as
				// well.
				istrTemp = "";
			}

			// look for the next one
			inIndex = istrTemp.toUpperCase().indexOf(" AS ");
		}




		return rltr + istrTemp;
	}
	
	
	/**
	 * 	Barcode made of the seconds since 2018-08-08 00:00:00 followed by random digits
	 * @param iNLen  number of random digits
	 */
	public static String getBarcodebyDate(Integer iNLen ){
		
		Date d = new Date();
		Date d1 = DateUtil.strToDate("2018-08-08 00:00:00", "yyyy-MM-dd HH:mm:ss");
		
	
		
		
		long bTime = d1.getTime();
		long eTime = d.getTime();
		long nTime=0;
		
		// Whole seconds since the reference time, so the barcode length grows as this count gains
		// digits.
		nTime = (long) ((eTime-bTime)/(1000));  // seconds
		
		
		String hh=String.valueOf(nTime) ;
		String s=ToolUtil.getRandomNum(iNLen);
		
		
		return hh+s;
		
	}
	/**
	 * 	Barcode made of the current date (yyMMdd) followed by 4 random digits
	 */
	public static String getBarcodebyDate(){
		String s="";
		s=DateUtil.dateToStr(new Date(),"yyMMdd" )+ToolUtil.getRandomNum(4);
		return s;
	}


	/**
	 * Text of istrSource between istrStart and istrEnd (both excluded)
	 * @param istrSource   source string
	 * @param istrStart    start marker
	 * @param istrEnd      end marker
	 */

	public static String subRangeString(String istrSource, String istrStart, String istrEnd) {
		String irtrStr="";


		int iIndxStart = istrSource.indexOf(istrStart);
		int iIndxEnd = istrSource.indexOf(istrEnd, iIndxStart + istrStart.length());

		if (iIndxStart<0) return ""; // not found
		if (iIndxEnd<0) return "";

		// The end marker is searched from after the start marker, so an earlier end marker is
		// skipped. Example: ("[ab]", "[", "]") gives
		// "ab".
		irtrStr=istrSource.substring(iIndxStart,iIndxEnd);

		irtrStr=irtrStr.substring(istrStart.length());

		return irtrStr;

	}


	/**
	 * Removes every range of istrSource from istrStart through istrEnd (markers included)
	 * @param istrSource source string
	 * @param istrStart  start marker
	 * @param istrEnd    end marker
	 */
	public static String delRangeString(String istrSource, String istrStart, String istrEnd) {
		String irtrStr=istrSource;


		int iIndxStart = 0;
		int iIndxEnd   = 0;

		while (true){


		   iIndxStart = irtrStr.indexOf(istrStart);
		   if (iIndxStart == -1) break;

		   // The end marker is searched from the start marker on, so an earlier end marker is
		   // skipped. Example: ("a]b[c]d", "[", "]") gives "a]bd".
		   iIndxEnd = irtrStr.indexOf(istrEnd,iIndxStart);
		   if (iIndxEnd == -1) break;

           // cut out everything from the start marker through the end marker
		   irtrStr = irtrStr.substring(0,iIndxStart) + irtrStr.substring( iIndxEnd + istrEnd.length() ,  irtrStr.length());
		   

		}


		return  irtrStr;

	}
	
	
	/**
	 * Formats a number with a fixed count of decimals
	 * @param iSource  value
	 * @param iZeroNum   	number of decimals
	 */
	public static String formatDecimal(Object iSource, Integer iZeroNum) {
		 String s="#0";
		 
		 if (null!=iZeroNum && iZeroNum.intValue()>0) {
			// "#0" keeps at least one integer digit. Example: 0.5 with 2 gives "0.50". Empty input
			// gives "".
			s= "#0."+ ToolUtil.repeatChar("0",iZeroNum.intValue()) ;
		 }
		 return formatDecimal(iSource, s);
	}
	
	
	public static String formatDecimal(Object iSource, String iFormat) {
		String s="";
		
		DecimalFormat  df2 = new DecimalFormat(iFormat, DecimalFormatSymbols.getInstance(Locale.US));
		if (isNotEmpty(iSource)) {
			s=df2.format(iSource);
		}
		
		
		 return s;
	}

	

	public static String getRandomNum(int iLength){
		String[] numChar = new String[10];

		numChar[0]="1";
		numChar[1]="2";
		numChar[2]="3";
		numChar[3]="4";
		numChar[4]="5";
		numChar[5]="6";
		numChar[6]="7";
		numChar[7]="8";
		numChar[8]="9";
		numChar[9]="0";

		String numStr="";

		for(int i=0;i<iLength;i++){

			// The result may start with '0'.
			numStr=numStr+numChar[(int)((100*Math.random())%numChar.length)];
		}
		return numStr;
	 }
	
	
	public static String getRandomNumA(int iLength){
		String[] numChar = new String[10+26];

		numChar[0]="1";
		numChar[1]="2";
		numChar[2]="3";
		numChar[3]="4";
		numChar[4]="5";
		numChar[5]="6";
		numChar[6]="7";
		numChar[7]="8";
		numChar[8]="9";
		numChar[9]="0";
		numChar[10]="a";
		numChar[11]="b";
		numChar[12]="c";
		numChar[13]="d";
		numChar[14]="e";
		numChar[15]="f";
		numChar[16]="g";
		numChar[17]="h";
		numChar[18]="i";
		numChar[19]="j";
		numChar[20]="k";
		numChar[21]="l";
		numChar[22]="m";
		numChar[23]="n";
		numChar[24]="o";
		numChar[25]="p";
		numChar[26]="q";
		numChar[27]="r";
		numChar[28]="s";
		numChar[29]="t";
		numChar[30]="u";
		numChar[31]="v";
		numChar[32]="w";
		numChar[33]="x";
		numChar[34]="y";
		numChar[35]="z";







		String numStr="";

		for(int i=0;i<iLength;i++){

			numStr=numStr+numChar[(int)((100*Math.random())%numChar.length)];
		}
		return numStr;
	 }
	
	public static String getRandomNumC(int iLength){
		String[] numChar = new String[10+26+ 26 + 2];

		numChar[0]="1";
		numChar[1]="2";
		numChar[2]="3";
		numChar[3]="4";
		numChar[4]="5";
		numChar[5]="6";
		numChar[6]="7";
		numChar[7]="8";
		numChar[8]="9";
		numChar[9]="0";
		numChar[10]="a";
		numChar[11]="b";
		numChar[12]="c";
		numChar[13]="d";
		numChar[14]="e";
		numChar[15]="f";
		numChar[16]="g";
		numChar[17]="h";
		numChar[18]="i";
		numChar[19]="j";
		numChar[20]="k";
		numChar[21]="l";
		numChar[22]="m";
		numChar[23]="n";
		numChar[24]="o";
		numChar[25]="p";
		numChar[26]="q";
		numChar[27]="r";
		numChar[28]="s";
		numChar[29]="t";
		numChar[30]="u";
		numChar[31]="v";
		numChar[32]="w";
		numChar[33]="x";
		numChar[34]="y";
		numChar[35]="z";



		numChar[36]="A";
		numChar[37]="B";
		numChar[38]="C";
		numChar[39]="D";
		numChar[40]="E";
		numChar[41]="F";
		numChar[42]="G";
		numChar[43]="H";
		numChar[44]="I";
		numChar[45]="J";
		numChar[46]="K";
		numChar[47]="L";
		numChar[48]="M";
		numChar[49]="N";
		numChar[50]="O";
		numChar[51]="P";
		numChar[52]="Q";
		numChar[53]="R";
		numChar[54]="S";
		numChar[55]="T";
		numChar[56]="U";
		numChar[57]="V";
		numChar[58]="W";
		numChar[59]="X";
		numChar[60]="Y";
		numChar[61]="Z";


		numChar[62]="_";
		numChar[63]="-";




		String numStr="";

		for(int i=0;i<iLength;i++){

			numStr=numStr+numChar[(int)((100*Math.random())%numChar.length)];
		}
		return numStr;
	 }
	
	/**
	 * True if iStr is null, blank or the text "null"
	 * @param iStr string to check
	 */
	public static boolean isNull(String iStr)   
	{  
		
		
		if(iStr==null)  return true ;
		
		if(iStr.toString().trim().equals(""))   return true ;
		
		// The text "null" is matched case-insensitively after trimming.
		if(iStr.toString().trim().toLowerCase().equals("null"))   return true ;
		 
	   return false;  
	}
	
	
	 private static boolean match(String regex, String str) {
	        Pattern pattern = Pattern.compile(regex);
	        Matcher matcher = pattern.matcher(str);
	        return matcher.matches();
	    }
	
	
	
	// Checks for a mobile phone number
	public static boolean isMobile(String iStr){
		  String regex = "^[1][3,4,5,6,7,8,9][0-9]{9}$";
		  
			if (ToolUtil.isNull(iStr))
				return false;
		  
		  
		  
	      return match(regex, iStr);
	}
	
	// Checks for a numeric value
	public static boolean isNumeric(String iStr)  
	{
	
		
		if (ToolUtil.isNull(iStr))
			return false;
		
		
	   
		
		// An optional '.' may follow the leading digits, so "12.5" passes while "12a3"
		// and "1x" do not.
		if (iStr.matches("-?[0-9]+\\.?[0-9]*")){ 
	    	return true;
	    } else { 
	    	return false;
	    } 
	}
	
	
	// Letters, digits and '_' only, 6 to 12 characters
	public static boolean isAlphaAndNum(String iStr)  
	{ 
		if (ToolUtil.isNull(iStr))
			return false;
		
		if (iStr.length()<6 || iStr.length()>12)  // length check
			return false;
		
		
		
		String regex = "^[A-Za-z0-9_]+$";
		
        return match(regex, iStr);		
	
	}
	
	// Letters, digits and '_' only
	public static boolean isLoginAccount(String iStr)  
	{ 
		if (ToolUtil.isNull(iStr))
			return false;
		
		
		String regex = "^[A-Za-z0-9_]+$";
		
        return match(regex, iStr);		
	
	}
	
	
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);  
		} catch (InterruptedException e) {
			// Thread.sleep clears the interrupt status when it throws, and it stays cleared after
			// this returns.
			e.printStackTrace();
		}  
	 }
	
	
	// Returns sOKReuturnStr if the condition holds, otherwise sFalseReuturnStr
	public static String iif(Boolean istrStr, String sOKReuturnStr, String sFalseReuturnStr  ){
		// A null istrStr throws on unboxing.
		if (istrStr) {
			return sOKReuturnStr;
		}else {
			return sFalseReuturnStr;
		}
	}
	
	
	// Overwrites istrSource with istrNewString starting at the 1-based position iLocation
    public  static String strReplace(String istrSource, String istrNewString , int iLocation ){
    	
    	
    	if (iLocation > istrSource.length()) {
			return istrSource;
		}
    	
    	int iLenNewStr=istrNewString.length();
    	
    	String s="";
    	
    	
    	// Overwrites rather than inserts. Example: ("abcdef", "XY", 3) gives "ab" + "XY" + text
    	// from position 5 = "abXYef".
    	s=strLeft(istrSource,iLocation-1)                     // left part of the source
    			  + istrNewString                             // the new text
    			  +(iLocation-1+iLenNewStr>=istrSource.length()?"":subString(istrSource,iLocation+1+iLenNewStr-1,istrSource.length()));  // rest of the source after it
    	
    	return  s;
    }

    // Index of the value in the array, or -1 if absent
    public static int valueOfArray(String[] arrayStr, String valueStr) {
		int ireturn=-1;
		for (int i = 0; i < arrayStr.length; i++) {
			// Returns the first match only. A null element throws.
			if (arrayStr[i].equals(valueStr)) {
				ireturn=i;
				break;
			}
		}
    	return ireturn;
    }

    public static boolean createDir(String destDirName) {
        File dir = new File(destDirName);
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }

        if (!dir.exists()) {
            dir.setWritable(true,false);// make the directory writable
            // The return value reports that the directory was absent, not whether mkdirs
            // succeeded.
            dir.mkdirs();
            return true;
        } else {
            return false;
        }

    }

    // Formats a numeric string, e.g. 24348.00000 becomes 24348
    public static String formatNumstr(String istr) {
        StringBuilder sb=new StringBuilder();
        try {
            // A string without '.' is returned as it is. Example: "24348.50000" is
            // kept whole because ".50000" > 0.
            if (istr.indexOf(".") < 0) return istr;
            String s1=istr.substring(0,istr.indexOf("."));
            String s2=istr.substring(istr.indexOf("."),istr.length());
            if (Float.valueOf(s2)>0){
                sb.append(s1);
                sb.append(s2);
            }else {
                sb.append(s1);
            }

        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        return  String.valueOf(sb);
    }

	/**
	 * Converts dp to px using the system display density
	 */
	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5f rounds to nearest for positive values. Example: 10dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dp2px(Context context, float dpValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// applyDimension returns a float, and the cast truncates it. Example: 27.5 gives 27.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);
	}

	/**
	 * Screen width in pixels
	 */
	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen height in pixels
	 */
	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}


	public  static Boolean  existHttpPath(String iHttpPath ){

		// The file exists if the server reports a positive Content-Length
		URL url = null;

		try {
			Log.d(">>>>existHttpPath","111");

			// Going through URI and toASCIIString escapes non-ASCII characters before the URL is
			// built.
			url = new URL(new URI(iHttpPath).toASCIIString());


			Log.d(">>>>existHttpPath","222");


			URLConnection conn = url.openConnection();

			Log.d(">>>>existHttpPath","333" + "  " + conn.getContentLength() );


			String sContentLength=conn.getHeaderField("Content-Length");

			Long TotalSize = Long.parseLong(sContentLength);

			Log.d(">>>>existHttpPath","TotalSize="+TotalSize) ;

			// A missing Content-Length header makes parseLong throw. That exception, like any
			// other failure, is caught and yields false.
			if ( TotalSize<=0) {
				return false;
			}else {
				return  true;
			}

		} catch (Exception e) {

			Log.d(">>>>existHttpPath",url+ "\u6587\u4ef6\u4e0d\u5b58\u5728");
			System.out.println(">>>>"+e.getMessage());
			return false;
		}



	}

	
}
