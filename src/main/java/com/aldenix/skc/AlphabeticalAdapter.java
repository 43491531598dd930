/*
 * Builds the alphabetical section index for a list of strings, mapping each uppercased first
 * character to the first position where it appears. Positions are looked up straight from that
 * map, and sections from a reverse scan of the sorted letters. The index is only meaningful when
 * the list is already ordered by first letter.
 */
package com.aldenix.skc;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This ArrayAdapter implements Indexer and returns sections (A,B,C,...)
 */
class AlphabeticalAdapter extends ArrayAdapter<String> implements SectionIndexer {
    
	private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
 
	/**
	 * Every entry needs at least one character for substring(0, 1); "a" and "A" fall into the same
	 * section because the letter is uppercased.
	 */
	public AlphabeticalAdapter(Context context, int textViewResourceId, List<String> list) 
    {
        super(context, textViewResourceId, list);     
        alphaIndexer = new HashMap<String, Integer>();
        for(int i = 0; i < list.size(); i++)
        {
        	String caratterePrincipale = list.get(i).substring(0, 1);
        	caratterePrincipale = caratterePrincipale.toUpperCase();
        	 if(!alphaIndexer.containsKey(caratterePrincipale))
                 alphaIndexer.put(caratterePrincipale, i);
         }
        
        // For ["anna", "Bob", "bea", "Carl"] the map holds A→0, B→1, C→3 and the sorted sections
        // are [A, B, C].
        Set<String> sectionLetters = alphaIndexer.keySet();
         
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
         
        Collections.sort(sectionList);
         
        sections = new String[sectionList.size()];
         
        for(int i=0;i<sectionList.size();i++)
            sections[i] = sectionList.get(i);
    }

	public int getPositionForSection(int section)
    {
        return alphaIndexer.get(sections[section]);
    }
    
    public int getSectionForPosition(int position)
    {
        // Scans from the last section down and returns the first one whose start is at or before
        // position; e.g. position 2 skips C (start 3) and returns 1 for B.
        for(int i = sections.length-1; i >= 0; i--)
        {
            if(position >= alphaIndexer.get(sections[i]))
            {
                return i;
            }
        }
        return 0;
    }
    
    public Object[] getSections()
    {
        return sections;
    }   
    
}
