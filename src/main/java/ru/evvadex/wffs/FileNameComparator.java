/*
 * Orders file entries by their filename value using String.compareTo, which is case-sensitive, so
 * "B" sorts before "a".
 */
package ru.evvadex.wffs;

import java.util.Comparator;
import java.util.HashMap;

class FileNameComparator implements Comparator<HashMap<String, String>>
{
	final FileListAdapter adapter;

	FileNameComparator(FileListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int compare(HashMap<String, String> map1, HashMap<String, String> map2)
	{
		String name1 = map1.get("filename");
		String name2 = map2.get("filename");

		return name1.compareTo(name2);
	}
}
