package com.welrerio.search.adapt;

import com.welrerio.search.adapt.index.IndexerEventRegistry;
import com.welrerio.search.adapt.index.SearchIndexException;

/**
 * Implementations also accept event listeners through IndexerEventRegistry. Changes take effect
 * only after commit.
 */
public interface SearchIndexer extends IndexerEventRegistry{
	/**
	 * 创建索引
	 * 
	 * @throws SearchIndexException :出现异常，创建索引失败
	 */
	public void insert(SearchDocument doc) throws SearchIndexException;
	
	/**
	 * 删除索引
	 * 
	 * @throws SearchIndexException : 出现异常
	 */
	public void delete(SearchIDTerm term, String from) throws SearchIndexException;

    /**
     * Removes entries where the given field equals the value, without building a SearchIDTerm.
     */
    public void delete(String field, String value, String from) throws SearchIndexException;

	/**
	 * 更新索引
	 * @throws SearchIndexException
	 */
	public void update(SearchDocument doc) throws SearchIndexException;
	
	/**
	 * 清空索引
	 * @throws SearchIndexException
	 */
	public void clear() throws SearchIndexException;
	
	/**
	 * 提交索引更改
	 * @throws SearchIndexException
	 */
	public void commit() throws SearchIndexException;
	
	/**
	 * 释放资源
	 * @throws SearchIndexException
	 */
	public void release() throws SearchIndexException;
	
	
	
	/**
	 * 设置插入文档缓存的容量的个数
	 * 
	 * @param maxBufferedDocs :缓存
	 */
	public void setBufferedDocs(int maxBufferedDocs);
	
	/**
	 * 设置内存索引缓冲区大小的
	 * 
	 * @param mb
	 */
	public void setRamBufferSize(double mb);
	

}
