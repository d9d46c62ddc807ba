/*
 * Locates the APK Signing Block from the ZIP's End of Central Directory record. readBlock gets the
 * central directory offset, checks the footer's magic and both size fields, and returns the block
 * with its offset. parseEntries then splits that block into id-to-value buffers. Every file read
 * goes through read, which fills a little-endian buffer from an absolute position.
 */
package com.obnorex.merge.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the APK Signing Block, which sits just before the ZIP central directory, and its entries.
 */
public final class ChunkParser {

	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int EOCD_SIZE = 22;
	private static final byte[] MAGIC = "APK Sig Block 42".getBytes( StandardCharsets.US_ASCII );

	/**
	 * Returns the whole block (size, entries, size and magic), little-endian, and its offset in the
	 * file.
	 */
	public static Pair<ByteBuffer, Long> readBlock( FileChannel channel ) throws IOException, ReaderException {
		long centralDirectory = readCentralDirectoryOffset( channel );
		// The smallest block is 32 bytes: the leading 8-byte size plus the 24-byte footer.
		if ( centralDirectory < 32 ) {
			throw new ReaderException( "no room for a signing block" );
		}
		// The footer is the trailing 8-byte size followed by the 16-byte magic; the size counts
		// everything except the leading size field.
		ByteBuffer footer = read( channel, centralDirectory - 24, 24 );
		long size = footer.getLong( 0 );
		if ( !Arrays.equals( Arrays.copyOfRange( footer.array(), 8, 24 ), MAGIC ) ) {
			throw new ReaderException( "no signing block before the central directory" );
		}
		// Example: a central directory at 4096 and a size of 1000 put the block at 3088, read as
		// 1008 bytes.
		long offset = centralDirectory - size - 8;
		// The upper bound keeps size + 8 within an int for the read below.
		if ( size < 24 || size > Integer.MAX_VALUE - 8 || offset < 0 ) {
			throw new ReaderException( "bad signing block size " + size );
		}
		ByteBuffer block = read( channel, offset, (int)( size + 8 ) );
		if ( block.getLong( 0 ) != size ) {
			throw new ReaderException( "signing block sizes differ" );
		}
		return new Pair<>( block, offset );
	}

	/**
	 * Maps each entry's id to a buffer over just its value.
	 */
	public static Map<Integer, ByteBuffer> parseEntries( ByteBuffer block ) throws ReaderException {
		// Skips the leading size and stops before the footer; duplicate() leaves the caller's
		// positions untouched.
		ByteBuffer entries = block.duplicate().order( ByteOrder.LITTLE_ENDIAN );
		entries.position( 8 ).limit( block.capacity() - 24 );
		Map<Integer, ByteBuffer> map = new LinkedHashMap<>();
		while ( entries.hasRemaining() ) {
			if ( entries.remaining() < 8 ) {
				throw new ReaderException( "truncated entry" );
			}
			long length = entries.getLong();
			// length counts the 4-byte id plus the value, so it can be neither under 4 nor past
			// the block's end.
			if ( length < 4 || length > entries.remaining() ) {
				throw new ReaderException( "bad entry length " + length );
			}
			int id = entries.getInt();
			// Example: a length of 12 read at position 8 puts the id at 16 and the value from 20
			// to 28.
			int end = entries.position() + (int)length - 4;
			ByteBuffer value = entries.duplicate();
			value.limit( end );
			// The slice shares the block's bytes but, as with any slice(), is big-endian, so
			// readers set the order themselves; a repeated id keeps only its last value.
			map.put( id, value.slice() );
			entries.position( end );
		}
		return map;
	}

	/**
	 * Finds the End of Central Directory record, scanning back over a comment of up to 65535
	 * bytes, and returns the central directory offset that it holds.
	 */
	private static long readCentralDirectoryOffset( FileChannel channel ) throws IOException, ReaderException {
		long fileSize = channel.size();
		if ( fileSize < EOCD_SIZE ) {
			throw new ReaderException( "too small for a zip" );
		}
		// The record is 22 bytes and its comment at most 65535, so it lies within the last 65557
		// bytes, or within the whole file if that is shorter.
		int tailSize = (int)Math.min( fileSize, EOCD_SIZE + 0xffff );
		ByteBuffer tail = read( channel, fileSize - tailSize, tailSize );
		for ( int at = tailSize - EOCD_SIZE; at >= 0; at-- ) {
			if ( tail.getInt( at ) == EOCD_SIGNATURE
					&& ( tail.getShort( at + 20 ) & 0xffff ) == tailSize - EOCD_SIZE - at ) {
				// The offset at 16 is read as an unsigned 32-bit value.
				return tail.getInt( at + 16 ) & 0xffffffffL;
			}
		}
		throw new ReaderException( "no end of central directory" );
	}

	private static ByteBuffer read( FileChannel channel, long position, int size ) throws IOException, ReaderException {
		ByteBuffer buffer = ByteBuffer.allocate( size ).order( ByteOrder.LITTLE_ENDIAN );
		while ( buffer.hasRemaining() ) {
			// A positional read may return fewer bytes and leaves the channel's position alone, so
			// the loop continues from the buffer's own position.
			if ( channel.read( buffer, position + buffer.position() ) < 0 ) {
				throw new ReaderException( "unexpected end of file" );
			}
		}
		buffer.flip();
		return buffer;
	}
}
