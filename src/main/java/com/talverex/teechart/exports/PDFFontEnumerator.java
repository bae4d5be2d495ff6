/*
 * Records one font's PDF base name and its /F resource name, and walks the owning PDFFonts list as
 * an iterator. The index is fixed as the list count at construction, which gives the name /F<n>.
 */
package com.talverex.teechart.exports;

import com.talverex.teechart.drawing.ChartFont;

import java.util.Iterator;

public class PDFFontEnumerator implements Iterator
{
	private PDFFonts fonts;
	private int position;
	private int m_index;
	private String m_fontname;
	
	public PDFFontEnumerator(PDFFonts pfonts, ChartFont m_font)
	{
		position =  -1;
		
		fonts = pfonts;
		m_fontname = PDFFontEnumerator.getPDFFontName(m_font);
		m_index = fonts.getCount();
	}
	
	public Object getCurrent()
	{
		return fonts.m_fonts.get(position);
	}
	
	public String getDictFontName()
	{
		return "/F" + Integer.toString(m_index);
	}
	
	public String getPDFFontName()
	{
		return m_fontname;
	}
	
	public boolean hasNext()
	{
		return position + 1 < fonts.m_fonts.size();
	}
	
	/**
	 * Returns null past the end instead of throwing; reset moves the cursor back to before the
	 * first entry.
	 */
	public Object next()
	{
		if (hasNext())
		{
			position++;
			return getCurrent();
		}
		else
			return null;
	}
	
	public void reset()
	{
		position = -1;
	}
	
	/**
	 * Appends the style suffix and then strips spaces, so a bold and italic "Times New Roman"
	 * becomes "TimesNewRoman,BoldItalic".
	 */
	static String getPDFFontName(ChartFont font)
	{
		String fname = "";
		
		fname = font.getName();
		if (font.getBold() && !font.getItalic())
			fname += ",Bold";
		else if (font.getItalic() && !font.getBold())
			fname += ",Italic";
		else if (font.getBold() && font.getItalic())
			fname += ",BoldItalic";

		return fname.replaceAll(" ", "");
	}
	
	public void remove()
	{
		/* not supported */
	}
}
