/*
 * Splits an HTML-like article body into an ordered list of Content pieces, so that text, video,
 * audio and image parts can be handled separately. filterContent finds each media marker by
 * searching the trimmed text for fixed strings and records its start and end positions. It then
 * sorts the media entries by start position and walks them in order, emitting the text between
 * them as "text" entries. Positions always index into the trimmed txt. The i-th opening marker of
 * a kind is paired with the i-th closing marker of that kind.
 */
package com.norrera.knowledgebase.tools;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.norrera.knowledgebase.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContentFilter {
	private Context ctx;
	/**
	 * txt is the trimmed input that every recorded position refers to; originalTxt keeps the
	 * untrimmed input.
	 */
	private String txt,originalTxt;
	
	public ContentFilter(Context ctx, String txt)
	{
		Html.fromHtml(txt);
		this.originalTxt = txt;
		this.ctx = ctx;
		this.txt = txt.trim();
	}
	
	/**
	 * Builds the result in two passes: it first gathers the media entries into tmpMedia with start
	 * and end offsets, then rebuilds tmpFilter as text and media in document order. Text that
	 * renders blank between media is left out.
	 */
	public ArrayList<Content> filterContent()
	{
		ArrayList<Content> tmpFilter = new ArrayList<Content>();
		ArrayList<Content> tmpMedia = new ArrayList<Content>();
		
		ArrayList<Integer> videoStarts = new ArrayList<Integer>();
		ArrayList<Integer> videoEnds = new ArrayList<Integer>();
		ArrayList<Integer> audioStarts = new ArrayList<Integer>();
		ArrayList<Integer> audioEnds = new ArrayList<Integer>();
		
		ArrayList<Integer> hrefStarts = new ArrayList<Integer>();
		ArrayList<Integer> hrefEnds = new ArrayList<Integer>();
		
		ArrayList<Integer> imgStarts = new ArrayList<Integer>();
		ArrayList<Integer> imgEnds = new ArrayList<Integer>();
		
		if(txt.contains("[video"))
		{
			// Collects every "[video" occurrence; searching again from index+1 also finds markers
			// that follow each other closely.
			int index = txt.indexOf("[video");
			while (index >= 0) 
			{
			    videoStarts.add(index);
			    index = txt.indexOf("[video", index+1);
			}
			
			index = txt.indexOf("[/video]");
			while (index >= 0) 
			{
			    videoEnds.add(index);
			    index = txt.indexOf("[/video]", index+1);
			}
			if(videoStarts.size() > 0)
			{
				for(int i = 0; i < videoStarts.size(); i++)
				{
					// The i-th "[video" is paired with the i-th "[/video]", so the markers are
					// expected to be balanced and not nested; the substring stops before the
					// closing marker.
					String str = txt.substring(videoStarts.get(i), videoEnds.get(i));
					String[] attrParts = null;
					if(str.contains("mp4="))
						attrParts = str.split("mp4=");
					else if(str.contains("flv="))
						attrParts = str.split("flv=");
					if(attrParts != null)
					{
						String[] valueParts = attrParts[1].split(" ");
						String url = valueParts[0].substring(1, valueParts[0].length() - 1);
						if(url.contains("http://localhost/"))
						{
							
							String[] hostParts = url.split("http://localhost/");
							url = Global.domain + hostParts[1];
						}
						// Strips any quote left over when the value was not wrapped in exactly one
						// pair of quotes.
						url = url.replace("\"", "");
						Content c = new Content();
						c.setPositionStart(videoStarts.get(i));
						c.setPositionEnd(videoEnds.get(i));
						c.setType("video");
						c.setText(url);
						tmpMedia.add(c);
					}
				}
			}
		}
		if(txt.contains("[audio"))
		{
			int index = txt.indexOf("[audio");
			while (index >= 0) 
			{
			    audioStarts.add(index);
			    index = txt.indexOf("[audio", index+1);
			}
			
			index = txt.indexOf("[/audio]");
			while (index >= 0) 
			{
			    audioEnds.add(index);
			    index = txt.indexOf("[/audio]", index+1);
			}
			if(audioStarts.size() > 0)
			{
				for(int i = 0; i < audioStarts.size(); i++)
				{
					String str = txt.substring(audioStarts.get(i), audioEnds.get(i));
					String[] attrParts = null;
					// Audio entries are recorded only when an mp3= attribute is present; other
					// audio markers are not recorded.
					if(str.contains("mp3="))
						attrParts = str.split("mp3=");
					if(attrParts != null)
					{
						String[] valueParts = attrParts[1].split(" ");
						String url = valueParts[0].substring(1, valueParts[0].length() - 1);
						if(url.contains("http://localhost/"))
						{
							
							String[] hostParts = url.split("http://localhost/");
							url = Global.domain + hostParts[1];
						}
						url = url.replace("\"", "");
						Content c = new Content();
						c.setPositionStart(audioStarts.get(i));
						c.setPositionEnd(audioEnds.get(i));
						c.setType("audio");
						c.setText(url);
						tmpMedia.add(c);
					}
				}
			}
		}
		
		if(txt.contains("<a "))
		{
			int index = txt.indexOf("<a ");
			while (index >= 0) 
			{
			    hrefStarts.add(index);
			    index = txt.indexOf("<a ", index+1);
			}
			
			index = txt.indexOf("</a>");
			while (index >= 0) 
			{
			    hrefEnds.add(index);
			    index = txt.indexOf("</a>", index+1);
			}
			if(hrefStarts.size() > 0)
			{
				for(int i = 0; i < hrefStarts.size(); i++)
				{
					// The +4 takes in the "</a>" itself. Only links that wrap an <img> are
					// recorded, and their end position is kept at the start of "</a>".
					String str = txt.substring(hrefStarts.get(i), hrefEnds.get(i) + 4);
					if(str.contains("<img"))
					{
						Content c = new Content();
						c.setPositionStart(hrefStarts.get(i));
						c.setPositionEnd(hrefEnds.get(i));
						c.setType("href");
						c.setText(str);
						tmpMedia.add(c);
					}
				}
			}
		}
		
		if(txt.contains("<img"))
		{
			int index = txt.indexOf("<img");
			while (index >= 0) 
			{
			    imgStarts.add(index);
			    index = txt.indexOf("<img", index+1);
			}
			
			index = txt.indexOf("/>");
			while (index >= 0) 
			{
			    index = txt.indexOf("/>", index+1);
			}
			if(imgStarts.size() > 0)
			{
				for(int i = 0; i < imgStarts.size(); i++)
				{
					// The tag end is the first ">" after "<img", and it becomes this entry's end
					// position.
					int tagEnd = txt.indexOf(">",imgStarts.get(i) + 1);
					imgEnds.add(tagEnd);
					String str = txt.substring(imgStarts.get(i), tagEnd + 1);
					String[] srcParts = str.split("src=");
					String[] valueParts = srcParts[1].split(" ");
					String url = valueParts[0].substring(1, valueParts[0].length() - 1);
					if(url.contains("http://localhost/"))
					{
						String[] hostParts = url.split("http://localhost/");
						url = Global.domain + hostParts[1];
					}
					// The width stays "0" when the tag has no width= attribute; otherwise it is
					// the token after width= with its first and last characters removed.
					String width = "0";
					String[] widthParts = str.split("width=");
					if(widthParts.length > 1)
					{
						String[] widthValueParts = widthParts[1].split(" ");
						width = widthValueParts[0].substring(1, widthValueParts[0].length() - 1);
					}
					Content c = new Content();
					c.setPositionStart(imgStarts.get(i));
					c.setPositionEnd(imgEnds.get(i));
					c.setType("image");
					c.setText(url);
					c.setWidth(width);
					tmpMedia.add(c);
				}
			}
		}
		
		// Sorting by start position puts an href entry before the image nested inside it, because
		// "<a " comes before "<img".
		Collections.sort(tmpMedia, new Comparator<Content>() {
			public int compare(Content o1, Content o2) {
				return Integer.valueOf(o1.getPositionStart()).compareTo(Integer.valueOf(o2.getPositionStart()));
			}
		});
		
		for(Content t : tmpMedia)
		{
			Log.v("tmpMedia1",t.getPositionStart() +"-" + t.getText());
		}
		
		if(tmpMedia.size() > 0)
		{
			// Text in front of the first media entry becomes the leading text piece.
			if(tmpMedia.get(0).getPositionStart() > 0)
			{
				Content c = new Content();
				c.setText(txt.substring(0, tmpMedia.get(0).getPositionStart()));
				c.setType("text");
				tmpFilter.add(c);
			}
			String tmpTxt = "";
			for (int i = 0; i < tmpMedia.size(); i++) 
			{
				Content c = new Content();
				// An href entry here always wraps an image, and that image has its own image
				// entry, so the link itself is not emitted.
				if(tmpMedia.get(i).getType().equals("href"))
				{
					if(!tmpMedia.get(i).getText().contains("<img"))
					{
						c.setText(tmpMedia.get(i).getText());
						c.setType(tmpMedia.get(i).getType());
						c.setWidth(tmpMedia.get(i).getWidth());
						tmpFilter.add(c);
					}
				}
				else
				{
					c.setText(tmpMedia.get(i).getText());
					c.setType(tmpMedia.get(i).getType());
					c.setWidth(tmpMedia.get(i).getWidth());
					tmpFilter.add(c);
				}
				// length of the closing tag that follows the recorded end position
				int size = 0;
				// These are the lengths of "[/video]", "[/audio]", "</a>" and ">". The audio check
				// is a separate if, but a video entry still keeps 8 because none of the later
				// branches match.
				if(tmpMedia.get(i).getType().equals("video"))
					size = 8;
				if(tmpMedia.get(i).getType().equals("audio"))
					size = 8;
				else if(tmpMedia.get(i).getType().equals("href"))
					size = 4;
				else if(tmpMedia.get(i).getType().equals("image"))
					size = 1;
				if(tmpMedia.size() - 1 == i)
				{
					// For the last media entry, the rest of the text after its closing marker
					// becomes the trailing text piece.
					if(tmpMedia.get(i).getPositionStart() + size != txt.length())
					{
						tmpTxt = txt.substring(tmpMedia.get(i).getPositionEnd() + size, txt.length());
						
						// Html.fromHtml is used only to test for visible text, so a tail of bare
						// markup such as "</p>" produces no entry.
						Spanned t = Html.fromHtml(tmpTxt);
						
						if(t.toString().trim().length() > 0)
						{
							Content textPart = new Content();
							textPart.setText(tmpTxt);
							textPart.setType("text");
							tmpFilter.add(textPart);
						}
												
					}
				}
				else
				{
					if(tmpMedia.get(i).getText().contains("<img") && tmpMedia.get(i).getType().equals("href"))
					{
						// For an href that wraps an image, the next entry is its own image, so the
						// gap is measured up to entry i+2, or to the end of the text when there is
						// no entry i+2.
						if(tmpMedia.size() - 1 < i + 2)
							tmpTxt = txt.substring(tmpMedia.get(i).getPositionEnd() + size, txt.length());
						else
						{
							tmpTxt = txt.substring(tmpMedia.get(i).getPositionEnd() + size, tmpMedia.get(i + 2).getPositionStart());
							
							Spanned t = Html.fromHtml(tmpTxt);
							
							if(t.toString().trim().length() > 0)
							{
								Content textPart = new Content();
								textPart.setText(tmpTxt);
								textPart.setType("text");
							}
						}
					}
					else
					{
						// The plain text between this entry's closing marker and the next entry's
						// start is emitted only if it renders non-blank.
						tmpTxt = txt.substring(tmpMedia.get(i).getPositionEnd() + size, tmpMedia.get(i + 1).getPositionStart());
						if(Html.fromHtml(tmpTxt).toString().trim().length() > 0)
						{
							Content textPart = new Content();
							textPart.setText(tmpTxt);
							textPart.setType("text");
							tmpFilter.add(textPart);
						}
					}
				}
			}
		}
		else
		{
			Content textPart = new Content();
			Content c = new Content();
			// With no media found, the whole trimmed text is returned as one text entry.
			c.setText(txt);
			c.setType("text");
			tmpFilter.add(c);
		}
		
		for(Content t : tmpFilter)
		{
		}
		
		return tmpFilter;
	}
}
