/*
 * Gathers statistics from one fixed index directory. refresh opens a reader, records the live
 * document count and last-modified time, and counts how many documents carry each mime term.
 * Everything sits in static fields, so refresh must run first: the two ram getters dereference a
 * stat object that only refresh assigns. Mime counts are built in a scratch map and only then
 * published as the map getStatMap returns.
 */
package com.welrerio.search.adapt.index;

import com.welrerio.search.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.store.NIOFSDirectory;

/**
 * Statistic the index information
 */
public class IndexStatistic {
    /**
     * Null until refresh runs, so getDocCountRam and getLastModifiedRam throw NullPointerException
     * before then.
     */
    private static IndexBriefStatInfo _briefStatRam;

    private static HashMap<String, Integer> _statMap;
    private static HashMap<String, Integer> tmpStatMap;

    /**
     * Refresh the information in _statMap, This method should be called before
     * getStatMap is called
     */
    public static void refresh() {
            // While statIndex runs, getStatMap returns this empty map. If counting fails partway,
            // the partial tally is still published.
            _statMap=new HashMap<String, Integer>();
            tmpStatMap=new HashMap<String, Integer>();
            _briefStatRam = statIndex("/data/data/com.welrerio.filemanager/ram/index");
            _statMap=tmpStatMap;
    }

    /**
     * Returns zeroed stats when the folder is absent or reading fails; failures are logged, not
     * thrown.
     */
    private static IndexBriefStatInfo statIndex(String indexDir) {
        IndexBriefStatInfo indexBriefStat = new IndexBriefStatInfo();
        File indexFolder = new File(indexDir);
        if (indexFolder.exists()) {
            IndexReader reader = null;
            try {
                NIOFSDirectory directory = new NIOFSDirectory(indexFolder);
                reader = IndexReader.open(directory);
                indexBriefStat.docCount = reader.numDocs();
                // Runs before lastModified is read, so a failure while counting leaves
                // lastModified at 0.
                prepareStatMap(reader);
                indexBriefStat.lastModified = IndexReader.lastModified(directory);
                reader.close();
            } catch (Exception e) {
                LoggerFactory.logger.error(IndexStatistic.class, e);
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        // ignore
                    }
                }
            }
        }
        return indexBriefStat;
    }
    
    private static void prepareStatMap(IndexReader reader) throws IOException{
        if(null==reader){
            return;
        }
        // An empty text sorts before every other text in the mime field, so the enumeration starts
        // at its first term.
        Term t= new Term("mime", "");
        TermEnum enu=reader.terms(t);
        TermDocs docs=reader.termDocs(t);
        try {
            do {
                Term te = enu.term();
                // terms are sorted by field, so the first other field ends the mime terms
                if (te == null || te.field() != "mime") {
                    break;
                }
                String mime = te.text();
                int i = 0;
                // Counts the postings of this term; for example, image/png in 3 documents adds 3
                // under that key.
                docs.seek(te);
                while(docs.next()){
                    i++;
                }
                // Adds to any existing entry instead of overwriting it.
                if (tmpStatMap.get(mime) == null) {
                    tmpStatMap.put(mime, i);
                } else {
                    int oldCount = tmpStatMap.get(mime).intValue();
                    tmpStatMap.put(mime, oldCount + i);
                }
            } while (enu.next());
        } finally {
            enu.close();
        }
     }

    /**
     * Get the file number statistic information of the index
     * 
     * @return the statistic information of file number
     */
    public static HashMap<String, Integer> getStatMap() {
        return _statMap != null ? _statMap : new HashMap<String, Integer>();
    }

    /**
     * Get the document number of ram index
     */
    public static int getDocCountRam() {
        return _briefStatRam.docCount;
    }

    /**
     * Get the last modified timestamp of ram index
     */
    public static long getLastModifiedRam() {
        return _briefStatRam.lastModified;
    }

}
