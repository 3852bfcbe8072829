/*
 * Parses a data object list: a run of BER-TLV tags, each followed by a one-byte length, kept in
 * two parallel lists with matching indices.
 */
package com.symedex.card.bean;

import com.symedex.framework.swiper.nfc.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DOL
{

	private List<String> flags = new ArrayList<String>();
	private List<Integer> lens = new ArrayList<Integer>();


	public List<String> getFlags()
	{
		return flags;
	}

	public List<Integer> getLens()
	{
		return lens;
	}

	/**
	 * Returns the length of the first entry with this hex tag, or 0 when the tag is absent.
	 */
	public int getLen(String tag)
	{
		for (int i = 0; i<flags.size(); i++)
		{
			String flag = flags.get(i);
			if (flag.equals(tag))
				return lens.get(i);
		}
		return 0;
	}

	public int getTotalLen()
	{
		int cnt = 0;
		for (int len : lens)
		{
			cnt += len;
		}
		return cnt;
	}
	
	
	public DOL(byte[] dol)
	{
		ByteArrayInputStream dolstream = new ByteArrayInputStream(dol);
		
		// An entry cut off in the middle, either in its tag or before its length byte, is dropped
		// and parsing stops.
		while (true)
		{
			//解析Tag
			String tag = _parseDOLTag(dolstream);
			if (tag == null) break;
			
			//解析Length
			int len = dolstream.read();
			if (len == -1) break;
			
			this.flags.add(tag);
			this.lens.add(len);      
		}
	}
	
	private String _parseDOLTag(ByteArrayInputStream dolstream)
	{
		int value = dolstream.read();		
		if (value == -1) return null;
		
		// Low five bits all set marks a multi-byte tag: further bytes follow while bit 8 is set.
		// For example, 0x9F 0x02 forms one tag, and a following 0x06 gives it length 6.
		if ((value & 0x1f) == 0x1f)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(value);
			
			do
			{
				value = dolstream.read();
				if (value == -1)
				{
					return null;
				}
				baos.write(value);
				
			} while ((value & 0x80) != 0);
			
			return Utils.byteArrayToHexString(baos.toByteArray());
		}
		else
		{
			return Utils.byteArrayToHexString( new byte[]{(byte) value} );
		}
	}


}
