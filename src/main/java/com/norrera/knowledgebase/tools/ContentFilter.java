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
	private String txt,originalTxt;
	
	public ContentFilter(Context ctx, String txt)
	{
		Html.fromHtml(txt);
		this.originalTxt = txt;
		this.ctx = ctx;
		this.txt = txt.trim();
	}
	
	public ArrayList<Content> filterContent()
	{
		ArrayList<Content> tmpFilter = new ArrayList<Content>();
		ArrayList<Content> tmpMedia = new ArrayList<Content>();
		
		ArrayList<Integer> video1 = new ArrayList<Integer>();
		ArrayList<Integer> video2 = new ArrayList<Integer>();
		ArrayList<Integer> audio1 = new ArrayList<Integer>();
		ArrayList<Integer> audio2 = new ArrayList<Integer>();
		
		ArrayList<Integer> href1 = new ArrayList<Integer>();
		ArrayList<Integer> href2 = new ArrayList<Integer>();
		
		ArrayList<Integer> img1 = new ArrayList<Integer>();
		ArrayList<Integer> img2 = new ArrayList<Integer>();
		
		if(txt.contains("[video"))
		{
			int index = txt.indexOf("[video");
			while (index >= 0) 
			{
			    video1.add(index);
			    index = txt.indexOf("[video", index+1);
			}
			
			index = txt.indexOf("[/video]");
			while (index >= 0) 
			{
			    video2.add(index);
			    index = txt.indexOf("[/video]", index+1);
			}
			if(video1.size() > 0)
			{
				for(int i = 0; i < video1.size(); i++)
				{
					String str = txt.substring(video1.get(i), video2.get(i));
					String[] isplit = null;
					if(str.contains("mp4="))
						isplit = str.split("mp4=");
					else if(str.contains("flv="))
						isplit = str.split("flv=");
					if(isplit != null)
					{
						String[] isplit1 = isplit[1].split(" ");
						String url = isplit1[0].substring(1, isplit1[0].length() - 1);
						if(url.contains("http://localhost/"))
						{
							
							String[] isplit2 = url.split("http://localhost/");
							url = Global.domain + isplit2[1];
						}
						url = url.replace("\"", "");
						Content c = new Content();
						c.setPositionStart(video1.get(i));
						c.setPositionEnd(video2.get(i));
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
			    audio1.add(index);
			    index = txt.indexOf("[audio", index+1);
			}
			
			index = txt.indexOf("[/audio]");
			while (index >= 0) 
			{
			    audio2.add(index);
			    index = txt.indexOf("[/audio]", index+1);
			}
			if(audio1.size() > 0)
			{
				for(int i = 0; i < audio1.size(); i++)
				{
					String str = txt.substring(audio1.get(i), audio2.get(i));
					String[] isplit = null;
					if(str.contains("mp3="))
						isplit = str.split("mp3=");
					if(isplit != null)
					{
						String[] isplit1 = isplit[1].split(" ");
						String url = isplit1[0].substring(1, isplit1[0].length() - 1);
						if(url.contains("http://localhost/"))
						{
							
							String[] isplit2 = url.split("http://localhost/");
							url = Global.domain + isplit2[1];
						}
						url = url.replace("\"", "");
						Content c = new Content();
						c.setPositionStart(audio1.get(i));
						c.setPositionEnd(audio2.get(i));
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
			    href1.add(index);
			    index = txt.indexOf("<a ", index+1);
			}
			
			index = txt.indexOf("</a>");
			while (index >= 0) 
			{
			    href2.add(index);
			    index = txt.indexOf("</a>", index+1);
			}
			if(href1.size() > 0)
			{
				for(int i = 0; i < href1.size(); i++)
				{
					String str = txt.substring(href1.get(i), href2.get(i) + 4);
					if(str.contains("<img"))
					{
						Content c = new Content();
						c.setPositionStart(href1.get(i));
						c.setPositionEnd(href2.get(i));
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
			    img1.add(index);
			    index = txt.indexOf("<img", index+1);
			}
			
			index = txt.indexOf("/>");
			while (index >= 0) 
			{
			    index = txt.indexOf("/>", index+1);
			}
			if(img1.size() > 0)
			{
				for(int i = 0; i < img1.size(); i++)
				{
					int ii = txt.indexOf(">",img1.get(i) + 1);
					img2.add(ii);
					String str = txt.substring(img1.get(i), ii + 1);
					String[] isplit2 = str.split("src=");
					String[] isplit1 = isplit2[1].split(" ");
					String url = isplit1[0].substring(1, isplit1[0].length() - 1);
					if(url.contains("http://localhost/"))
					{
						String[] isplit = url.split("http://localhost/");
						url = Global.domain + isplit[1];
					}
					String width = "0";
					String[] isplit = str.split("width=");
					if(isplit.length > 1)
					{
						String[] isplit3 = isplit[1].split(" ");
						width = isplit3[0].substring(1, isplit3[0].length() - 1);
					}
					Content c = new Content();
					c.setPositionStart(img1.get(i));
					c.setPositionEnd(img2.get(i));
					c.setType("image");
					c.setText(url);
					c.setWidth(width);
					tmpMedia.add(c);
				}
			}
		}
		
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
					if(tmpMedia.get(i).getPositionStart() + size != txt.length())
					{
						tmpTxt = txt.substring(tmpMedia.get(i).getPositionEnd() + size, txt.length());
						
						Spanned t = Html.fromHtml(tmpTxt);
						
						if(t.toString().trim().length() > 0)
						{
							Content c1 = new Content();
							c1.setText(tmpTxt);
							c1.setType("text");
							tmpFilter.add(c1);
						}
												
					}
				}
				else
				{
					if(tmpMedia.get(i).getText().contains("<img") && tmpMedia.get(i).getType().equals("href"))
					{
						if(tmpMedia.size() - 1 < i + 2)
							tmpTxt = txt.substring(tmpMedia.get(i).getPositionEnd() + size, txt.length());
						else
						{
							tmpTxt = txt.substring(tmpMedia.get(i).getPositionEnd() + size, tmpMedia.get(i + 2).getPositionStart());
							
							Spanned t = Html.fromHtml(tmpTxt);
							
							if(t.toString().trim().length() > 0)
							{
								Content c1 = new Content();
								c1.setText(tmpTxt);
								c1.setType("text");
							}
						}
					}
					else
					{
						tmpTxt = txt.substring(tmpMedia.get(i).getPositionEnd() + size, tmpMedia.get(i + 1).getPositionStart());
						if(Html.fromHtml(tmpTxt).toString().trim().length() > 0)
						{
							Content c1 = new Content();
							c1.setText(tmpTxt);
							c1.setType("text");
							tmpFilter.add(c1);
						}
					}
				}
			}
		}
		else
		{
			Content c1 = new Content();
			Content c = new Content();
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
