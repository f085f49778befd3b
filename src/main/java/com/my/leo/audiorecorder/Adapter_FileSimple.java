/*
 * Feeds a ListView with one row per entry of the static SimpleFileM.paths list, reading each entry
 * as a file path. Rows are inflated once and then recycled through a ViewHolder stored as the view
 * tag. The row at SimpleFileM.file_view_position is drawn yellow with black text. Folders get the
 * folder icon, and other files get the wav icon, a size string and a last-modified time.
 */
package com.my.leo.audiorecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

public class Adapter_FileSimple extends BaseAdapter{
	/**
	 * Created once in the constructor and reused for every row inflation.
	 */
	private LayoutInflater mInflater;
	/**
	 * Decoded once per adapter so that getView only assigns ready bitmaps: mFolderIcon for
	 * directories, mWavIcon for everything else.
	 */
	private Bitmap mFolderIcon,mWavIcon;
	
	public Adapter_FileSimple(Context context) 
	 {
		 mInflater = LayoutInflater.from(context);
		 mFolderIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.file_folder);
		 mWavIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.wav);
	 }
	@Override
	public int getCount()
	{
	  
	  // The row count follows the shared list live, so callers must call notifyDataSetChanged
	  // after changing SimpleFileM.paths.
	  return SimpleFileM.paths.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
	
	 return SimpleFileM.paths.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
	
	 // The position doubles as the id, so ids are not stable across list changes.
	 return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	  ViewHolder holder;
	  // A null convertView means there is nothing to recycle, so the row is inflated and its child
	  // views are looked up once and cached in the tag.
	  if (convertView == null)
	  {
	   convertView = mInflater.inflate(R.layout.ada_file_row, null);

	   holder = new ViewHolder();
	   
	   holder.text = (TextView) convertView.findViewById(R.id.text);	 
	   holder.wavetime =(TextView) convertView.findViewById(R.id.text2);
	   holder.wavesize =(TextView) convertView.findViewById(R.id.text1);
	   holder.icon = (ImageView) convertView.findViewById(R.id.icon);
	   holder.RowLayout = (LinearLayout) convertView.findViewById(R.id.sqviewlayout);
	   
	   convertView.setTag(holder);
	  }
	  else 
	  {
	   	holder = (ViewHolder) convertView.getTag();
	  }
	  
	  // Colours are reset on every call because a recycled row may still carry the highlight from
	  // another position.
	  if(position == SimpleFileM.file_view_position)
	  {
		holder.RowLayout.setBackgroundColor(Color.YELLOW);
		holder.text.setTextColor(Color.BLACK);
		holder.wavesize.setTextColor(Color.BLACK);
		holder.wavetime.setTextColor(Color.BLACK);
	  }else{
		holder.RowLayout.setBackgroundColor(0xEEDD82);
		holder.text.setTextColor(Color.WHITE);
		holder.wavesize.setTextColor(Color.WHITE);
		holder.wavetime.setTextColor(Color.WHITE);
	  }
		  
	  // Guards against the shared list shrinking between getCount and getView.
	  if (position < SimpleFileM.paths.size()) 
	  {
		  File f= new File(SimpleFileM.paths.get(position));
		  holder.text.setText(f.getName());
		  if (f.isDirectory())
		  {
			  holder.icon.setImageBitmap(mFolderIcon);	  
			  // A recycled row may still show a file's size and time.
			  holder.wavesize.setText("");
			  holder.wavetime.setText("");
		  }else
		  {
			  String [] size = fileSize(f.length());
			  holder.icon.setImageBitmap(mWavIcon);
			  holder.wavesize.setText(size[0]+size[1]); 
				  
			  String dateString = DateFormat.format("MM/dd/yyyy hh:mm:ss aaa", new Date(f.lastModified())).toString(); 
			  holder.wavetime.setText(dateString);
		  }
	  }
	  return convertView;
	}
	
	private class ViewHolder 
	{
	  TextView text;
	  TextView wavetime;
	  TextView wavesize;
	 
	  ImageView icon;
	  LinearLayout RowLayout;
	}
	/**
	 * Scales a byte count to B, KB or MB by integer division, which truncates. For example, 2048
	 * gives {"2","KB"}, and 1572864 goes to 1536 and then to 1, giving {"1","MB"}.
	 */
	private String [] fileSize(long size){
		String [] result = new String[2];

		String temp_unit="B";
        // There is no unit above MB, so very large files stay in MB. For example, 3 GB shows as
        // "3,072MB" under a comma-grouping locale.
        if(size>=1024){
        	temp_unit = "KB";
        	size /=1024;
        	if(size>=1024){
        		size /=1024;
        		temp_unit = "MB";
        	}
        } 
  		// The default DecimalFormat uses the locale's pattern, so both the grouping separator and
  		// the digits depend on the device locale.
  		DecimalFormat formatter = new DecimalFormat();

  		formatter.setGroupingSize(3);	
  		result[0] = formatter.format(size);   	
  		result[1] = temp_unit;
		return result;
	}
}
