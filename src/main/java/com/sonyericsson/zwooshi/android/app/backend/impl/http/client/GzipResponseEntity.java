/*
 * Wraps a gzip-compressed response entity so readers get decompressed bytes; all other entity
 * properties are passed through by HttpEntityWrapper.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipResponseEntity extends HttpEntityWrapper {

	public GzipResponseEntity(final HttpEntity wrapped) {
		super(wrapped);
	}

	/**
	 * @see org.apache.http.entity.HttpEntityWrapper#getContent()
	 */
	@Override
	public InputStream getContent() throws IOException {
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	/**
	 * @see org.apache.http.entity.HttpEntityWrapper#getContentLength()
	 */
	@Override
	public long getContentLength() {
		// The decompressed size is not known in advance, so -1 (unknown) is reported instead of
		// the compressed length.
		return -1;
	}

}
