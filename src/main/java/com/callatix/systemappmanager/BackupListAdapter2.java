package com.callatix.systemappmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import com.callatix.util.RootShell;

/**
 * Adapter za prikaz backupa u listi
 * 
 */
public final class BackupListAdapter2 extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList backups;

    /**
     * @param cont Context
     * @param inf Inflater za redove liste
     * @param man PackageManager da dobave label za pakete
     * @param files lista fajlova, uzimaju se samo .tar.gz backupi
     */
	@SuppressWarnings("unchecked")
    public BackupListAdapter2(final Context cont, final LayoutInflater inf, final PackageManager man, final File[] files) 
    {
        context = cont;
        inflater = inf;
        
        backups = new ArrayList();

        // files must not be null. Only names ending in ".tar.gz" are kept, in array order.
        for(File f : files)
        {
        	if(f.getName().endsWith(".tar.gz"))
        	{
          		backups.add(new BackupItem(cont, man, f.getAbsolutePath()));
           	}
        }    	
    }
    
    @SuppressWarnings("unchecked")
    /**
     * obrisi backup iz adaptera i sa diska
     * 
     * @param pos pozicija backupa u adapteru
     * 
     * @return true ako je backup obrisan, false inace
     */
	public final boolean deleteBackup(final int pos)
    {
    	File bkp = ((BackupItem)backups.get(pos)).getFile();
    	final boolean deleted;

    	if(!bkp.exists())
    	{
    		deleted = false;
    	}
    	else
    	{
    		deleted = bkp.delete();
    		
          	if(deleted)
           	{
           		// The entry is removed only after the disk delete succeeds, so the list never
           		// drops a backup that still exists.
           		backups.remove(pos);
           	}
          	
           	// Runs even when the delete failed, but not when the file was already missing.
           	notifyDataSetChanged();
    	}
    	
    	return deleted;
    }

	@Override
    public final int getCount()
    {
        return backups.size();
    }

	@Override
    public final Object getItem(int position)
    {
        return backups.get(position);
    }

	@Override
    public final long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    
    /**
     * inflateaj view liste, dohvati podatke da se ispove u nju i vrati view
     * 
     * @param position pozicija u adapteru koja se opet dohvaca
     * @param convertView View za ponovno korištenje ili null
     * @param parent ViewGroup koji će kasnije sadrzavati View
     * 
     * @return View reda liste
     */
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
	    ViewHolder2 holder;
	    
	    // Rows are reused, and the holder kept in the tag avoids repeated view lookups.
	    if(convertView == null)
	    {
	    	convertView = inflater.inflate(R.layout.red_lista, null);
	        
	    	holder = new ViewHolder2();
	        holder.icon = (ImageView) convertView.findViewById(R.id.redIkona);
	        holder.name = (TextView) convertView.findViewById(R.id.redNaziv);
	        holder.safeIcon = (ImageView) convertView.findViewById(R.id.ikonaSafe);
	        holder.size = (TextView) convertView.findViewById(R.id.redVelicina);
	        holder.details = (TextView) convertView.findViewById(R.id.redDetalji);
	        holder.details.setVisibility(View.VISIBLE);
	        
	        convertView.setTag(holder);
	    }
	    else
	    {
	        holder = (ViewHolder2) convertView.getTag();
	    }
	    
	    final BackupItem item = (BackupItem)backups.get(position);
	    holder.name.setText(item.getLabel());
	    holder.icon.setImageDrawable(item.getIcon());
	    holder.details.setText(item.getDate() + " " + item.getType() + " (" + RootShell.bytesToMb(item.getFile().length()) + " MB)");
	    
	    // Strike-through is both set and cleared because a reused row may carry the other state.
	    if(!item.isResolved())
	    {
	    	holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    }
	    else
	    {
	    	holder.name.setPaintFlags(holder.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    }
	    
	    return convertView;
	}
}
