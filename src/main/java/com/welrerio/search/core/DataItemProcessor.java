/*
 * Applies one DataItem change to a SearchIndexer. DELETE_ALL clears the whole index or drops one
 * mime's documents, DELETE removes one resource, and ADD or UPDATE re-extracts the resource and
 * writes it. An extraction that throws ResourceDeleteTagException or ResourceNotExistException
 * also removes the resource from the index, and other BaseSearchExceptions are only logged.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.adapt.SearchIDTerm;
import com.welrerio.search.adapt.SearchIndexer;
import com.welrerio.search.adapt.index.SearchIndexException;
import com.welrerio.search.core.extractors.ExtractorUtil;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.ResourceDeleteTagException;
import com.welrerio.search.util.ResourceNotExistException;

public class DataItemProcessor {
	public static void process(SearchIndexer indexer, DataItem dataItem) {
		try {
			if (dataItem.isDeleteAll()) {
				if (dataItem.mMime == null) {
					indexer.clear();
				} else {
					indexer.delete("mime", dataItem.mMime, dataItem.mMime);
				}
			} else if (dataItem.isDeleted()) {
				// Apps are removed by their ID term and other mimes by the resource_id field;
				// mMime must be non-null on this path.
				if (dataItem.mMime.equalsIgnoreCase(SearchBuiltinMimes.APP.mime)) {
					indexer.delete(new SearchIDTerm(dataItem.mResourceID), SearchBuiltinMimes.APP.mime);
				} else {
					indexer.delete("resource_id",
							dataItem.mResourceID, dataItem.mMime);
				}
			} else {
				SearchDocument document = ExtractorUtil.extract(
						dataItem.mMime, dataItem.mResourceID);
				// When nothing could be extracted, the resource's existing entry is deleted.
				if (document == null) {
					indexer.delete(new SearchIDTerm(dataItem.mResourceID),
							dataItem.mMime);
				} else {
					if (dataItem.isInserted()) {
						// Inserts and updates both go through update.
						indexer.update(document);
					} else if (dataItem.isUpdated()) {
						indexer.update(document);
					}
				}
			}
		} catch (ResourceDeleteTagException e) {
			try {
				indexer.delete(new SearchIDTerm(dataItem.mResourceID),
						dataItem.mMime);
			} catch (SearchIndexException sie) {
				LoggerFactory.logger.error(DataItemProcessor.class,
						sie);
			}

		} catch (ResourceNotExistException e) {
			try {
				indexer.delete(new SearchIDTerm(dataItem.mResourceID),
						dataItem.mMime);
			} catch (SearchIndexException sie) {
				LoggerFactory.logger.error(DataItemProcessor.class,
						sie);
			}
			LoggerFactory.logger.info(DataItemProcessor.class,
					"Resouce not exist: " + dataItem.mResourceID);
		} catch (BaseSearchException e) {
			LoggerFactory.logger.error(DataItemProcessor.class,
					e);
		}
	}
}
