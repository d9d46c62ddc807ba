/*
 * Checked failure thrown by ChunkParser when a file can't be read as a ZIP with a signing block.
 */
package com.obnorex.merge.core;

/**
 * A file or APK Signing Block that cannot be read as one.
 */
public class ReaderException extends Exception {

	public ReaderException( String message ) {
		super( message );
	}
}
