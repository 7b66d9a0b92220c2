/*
 * Wraps one Lucene IndexWriter for a single directory and performs inserts, updates, deletes,
 * commits, optimization and full clears on it. Each write is validated and applied before
 * registered listeners are told, and a failing listener never aborts the write. Commit, clear and
 * close flag the searcher cached for the same directory. SearchIndexerManager shares instances and
 * counts references to them: callers get one from the manager and call release when done, and the
 * writer closes once the count reaches zero.
 */
package com.welrerio.search.adapt.index;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.adapt.SearchIDTerm;
import com.welrerio.search.adapt.SearchIndexer;
import com.welrerio.search.adapt.SearcherInfo;
import com.welrerio.search.core.IndexSystem;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.DiskSpaceHandler;
import com.welrerio.search.util.IOUtil;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.SearchAssert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.SerialMergeScheduler;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.NIOFSDirectory;

/**
 * The core class of Index has a IndexWriter inside. It can delete document,
 * insert document, update document,optimize index and so on.
 * 
 */
public class SearchIndexerImpl implements SearchIndexer {
    /**
     * Number of holders handed out by SearchIndexerManager; the manager closes this indexer once
     * release brings it to zero or below.
     */
    private int _ref;
    private List<IndexerEventListener> _listeners = new ArrayList<IndexerEventListener>();
    /**
     * Guards _listeners during both registration and delivery, so a registration from another
     * thread waits until the current event finishes.
     */
    private Object _listenerLock = new Object();
    private String _indexDir;
    private IndexWriter _writer;
    /**
     * Create a IndexWriter to process the index information located in
     * parameter indexDir.
     * 
     * @param indexDir
     *            location of the index
     * @throws SearchIndexException
     */
    public SearchIndexerImpl(String indexDir) throws SearchIndexException {
        _indexDir = indexDir;
        // Removes a leftover write.lock so the new writer can take the lock even if an earlier
        // writer on this directory was never closed.
        deleteLockFile(indexDir);
        try {
            NIOFSDirectory directory = new NIOFSDirectory(new File(indexDir));
            // This constructor creates the index if none exists. LIMITED truncates very long
            // fields at a fixed token count.
            _writer = new IndexWriter(directory, SearchIndexConfig.getDefaultAnalyzer(), IndexWriter.MaxFieldLength.LIMITED);
            // Merges run on the thread that triggers them, so an add or delete may block until the
            // merge finishes.
            _writer.setMergeScheduler(new SerialMergeScheduler());
        } catch (IOException e) {
            throw new SearchIndexException(e);
        }
    }

    public void addRef() {
        _ref++;
    }

    public void decreaseRef() {
        _ref--;
    }

    public int getRef() {
        return _ref;
    }

    /**
     * deletes the lock file
     * 
     * @param indexDir
     */
    private void deleteLockFile(String indexDir) {
        new File(IOUtil.concatPath(indexDir, "write.lock")).delete();
    }

    /**
     * insert a new document
     * 
     * @param searchDocument
     *            the information will be saved in index file
     * @throws SearchIndexException
     */
    @Override
    public void insert(SearchDocument searchDocument)
            throws SearchIndexException {
        // A document missing its resource ID, mime or launch URI is rejected before the writer
        // sees it.
        invalidateDocument(searchDocument);
        searchDocument.updateBoost();
        try {
            _writer.addDocument(searchDocument.getDocument());
        } catch (IOException e) {
            throw new SearchIndexException(e);
        } catch (AlreadyClosedException e) {
            // AlreadyClosedException is unchecked and is raised once this writer has been closed;
            // it is wrapped like an I/O failure.
            throw new SearchIndexException(e);
        }
        // Runs only after addDocument returns normally; any exception above skips notification.
        notifyInserted(searchDocument);
    }

    /**
     * Update a document. This method is used when the information relative to
     * the searchDocument is changed.but the ID remains.
     * 
     * @param searchDocument
     * @throws SearchIndexException
     */
    @Override
    public void update(SearchDocument searchDocument)
            throws SearchIndexException {
        internalUpdateDocument(searchDocument);
        notifyUpdated(searchDocument);
    }

    private void internalUpdateDocument(SearchDocument searchDocument)
            throws SearchIndexException {
        invalidateDocument(searchDocument);
        searchDocument.updateBoost();
        SearchIDTerm idTerm = new SearchIDTerm(searchDocument.getInternalID());
        try {
            // The writer deletes every document matching the ID term and then adds this one. A new
            // ID simply adds the document.
            _writer.updateDocument(idTerm.getTerm(), searchDocument.getDocument());
        } catch (IOException e) {
            throw new SearchIndexException(e);
        } catch (AlreadyClosedException e) {
            throw new SearchIndexException(e);
        }
    }

    private void invalidateDocument(SearchDocument searchDocument) {
        SearchAssert.assertNotNull(searchDocument.getResourceID());
        SearchAssert.assertNotNull(searchDocument.getMime());
        SearchAssert.assertNotNull(searchDocument.getLaunchURI());
    }

    /**
     * delete the specified document
     * 
     * @param idTerm
     *            find document by idTerm
     * @throws SearchIndexException
     */
    @Override
    public void delete(SearchIDTerm idTerm, String mime)throws SearchIndexException {
        try {
            _writer.deleteDocuments(idTerm.getTerm());
            
            // When DiskSpaceHandler's quota check returns true, optimize merges segments so the
            // deleted documents are purged from disk right away.
            if (DiskSpaceHandler.INSTANCE.isQuotaTooBig()) {
                optimize();
            }
        } catch (IOException e) {
            throw new SearchIndexException(e);
        } catch (AlreadyClosedException e) {
            throw new SearchIndexException(e);
        }
        notifyDeleted(idTerm, mime);
    }

    /**
     * close the IndexWriter.
     * 
     * @throws SearchIndexException
     */
    public void close() throws SearchIndexException {
        // Listeners and the cached searcher are told before the writer closes, so onFinished runs
        // while the writer is still open, even if close then fails.
        notifyFinished();
        notifySearcher();
        try {
            _writer.close();
        } catch (IOException e) {
            throw new SearchIndexException(e);
        } catch (AlreadyClosedException e) {
            throw new SearchIndexException(e);
        }catch(ArrayIndexOutOfBoundsException e){
            // Also wrapped, so callers of close handle only SearchIndexException.
            throw new SearchIndexException(e);
        }
    }
    
    @Override
    public void release() throws SearchIndexException {
        // Goes through the manager instead of closing directly, so other holders of this shared
        // indexer keep a working writer.
        SearchIndexerManager.INSTANCE.release(_indexDir);
    }

    /**
     * commit to index
     * 
     * @throws SearchIndexException
     */
    @Override
    public void commit() throws SearchIndexException {

        try {
            _writer.commit();
            // Flagged only after the commit succeeds, so searchers are not told of changes that
            // failed to persist.
            notifySearcher();
        } catch (IOException e) {
            throw new SearchIndexException(e);
        } catch (AlreadyClosedException e) {
            throw new SearchIndexException(e);
        }
    }

    private void notifySearcher() {
        // Looks up by the same directory string this indexer was built with; if no searcher is
        // cached, there is nothing to flag.
        SearcherInfo info = IndexSystem.SEARCHER_CACHE.get(_indexDir);
        if(info != null){
            info.isUpdated = true;
        }
    }

    /**
     * To optimize the index.
     * 
     * @throws SearchIndexException
     */
    public void optimize() throws SearchIndexException {
        try {
            _writer.optimize();
        } catch (IOException e) {
            throw new SearchIndexException(e);
        } catch (AlreadyClosedException e) {
            throw new SearchIndexException(e);
        }
    }
    
    public double ramBufferSizeMB() {
        return _writer.getRAMBufferSizeMB();
    }
    
    public String indexDir() {
        return _indexDir;
    }
    
    @Override
    public void addEventListener(IndexerEventListener listener) {
        synchronized (_listenerLock) {
            _listeners.add(listener);
        }
    }
    
    private void notifyInserted(final SearchDocument document){
        notifyEvent(new Notifier() {
            @Override
            public void run(IndexerEventListener listener)
                    throws BaseSearchException {
                listener.onInserted(SearchIndexerImpl.this, document);
            }
        });
    }
    
    private void notifyUpdated(final SearchDocument document) throws SearchIndexException{
        notifyEvent(new Notifier() {
            @Override
            public void run(IndexerEventListener listener)
                    throws BaseSearchException {
                listener.onUpdated(SearchIndexerImpl.this, document);
            }
        });
    }
    
    private void notifyDeleted(final SearchIDTerm idTerm, final String mime) throws SearchIndexException{
        notifyEvent(new Notifier() {
            @Override
            public void run(IndexerEventListener listener)
                    throws BaseSearchException {
                listener.onDeleted(SearchIndexerImpl.this, idTerm, mime);
            }
        });
    }
    
    private void notifyFinished() throws SearchIndexException {
        notifyEvent(new Notifier() {
            @Override
            public void run(IndexerEventListener listener)
                    throws SearchIndexException {
                listener.onFinished(SearchIndexerImpl.this);
            }
        });
    }
    
    /**
     * Each listener runs in its own try, so a throwing listener is logged and the rest still run.
     * The lock is held for the whole loop.
     */
    private void notifyEvent(Notifier notifier) {
        synchronized (_listenerLock) {
            for (IndexerEventListener listener : _listeners) {
                try {
                    notifier.run(listener);
                } catch(Throwable t) {
                    LoggerFactory.logger.error(SearchIndexerImpl.class, t);
                }
            }
        }
    }
    
    @Override
    public void delete(String fieldName, String value, String mime) throws SearchIndexException {
        // The term can name any field, so every document matching it is deleted, not just one.
        delete(new SearchIDTerm(fieldName, value), mime);
    }

    @Override
    public void setBufferedDocs(int interval) {
        _writer.setMaxBufferedDocs(interval);
    }

    @Override
    public void setRamBufferSize(double bufferSize) {
        _writer.setRAMBufferSizeMB(bufferSize);        
    }

    @Override
    public void clear() throws SearchIndexException {
        try {
            // Deletes every document and commits at once, then flags cached searchers as commit
            // does.
            _writer.deleteDocuments(new MatchAllDocsQuery());
            _writer.commit();
            notifySearcher();
        } catch (AlreadyClosedException e) {
            throw new SearchIndexException(e);
        } catch (CorruptIndexException e) {
            throw new SearchIndexException(e);
        } catch (IOException e) {
            throw new SearchIndexException(e);
        }
    }

    /**
     * run may throw anything; notifyEvent catches and logs it per listener.
     */
    private static interface Notifier {
        public void run(IndexerEventListener listener) throws Throwable;
    }
}
