/*
 * Fixed-size byte ring buffer guarded by the monitor of its own array, so put, take, skip and the
 * wait/notify pair can be called from different threads. put overwrites the oldest bytes when
 * full, while take and skip consume from head. A reader can block in waitForData until a writer
 * calls notifyDataComming.
 */
package com.belbetra.cm.misc.bt;

/**
 * 
 * <dl>
 * <dt><b>Summary:</b></dt>
 * <dd>循环队列</dd>
 * </dl>
 */
public class CircleBuffer {

	public final static int WAIT_NONE=0;
	public final static int WAIT_INFINITE=-1;

	private byte[] fifo;		/* buffer */
	private int head = 0;		/* point to the start */
	private int len = 0;		/* the len we used */
	private int size;			/* fifo size malloced */

	public CircleBuffer(int size) {
		this.fifo = new byte[size];
		this.size = size;
	}

	public void clear() {
		synchronized (fifo) {
			len = 0;
			head = 0;
		}
	}

	public boolean isEmpty() {
		synchronized (fifo) {
			return (len == 0) ? true : false;
		}
	}

	public int getAvailSize()
	{
		synchronized (fifo) {
			return len;
		}
	}

	public int put( byte[] dat, int off, int len ) {
		synchronized (fifo) {

			// tail is the first free slot, head + len wrapped once; for example, size 8, head 6
			// and len 4 give tail 2.
			int tail = (head + this.len >= size) ? (head + this.len - size) : (head + this.len);
			int part1 = len;
			int part2 = 0;

			// Overflow drops the oldest bytes by moving head forward. With size 8, len 6 and a
			// 4-byte put, over is 2, head advances 2, and len drops to 4 before the new 4 bytes
			// are counted.
			if (this.len + len > size) {
				int over = this.len + len - size;
				head = (head + over) % size;
				this.len -= over;
			} 

			this.len += len;

			// Splits the copy at the end of the array; part2 is the wrapped remainder, written
			// from index 0.
			if (tail + len >= size) {
				part1 = size - tail;
				part2 = (tail + len) - size;
			}

			System.arraycopy( dat, off, this.fifo, tail, part1 );
			if (part2 > 0) {
				System.arraycopy( dat, off + part1, this.fifo, 0, part2 );
			}

			return len;
		}
	}

	public int take( byte[] dat, int off, int len ) {
		synchronized (fifo) {

			// Reads at most the stored count, so asking for more returns fewer bytes, and 0 when
			// the buffer is empty.
			int part1 = len > this.len ? this.len : len;
			int part2 = 0;
			this.len -= part1;

			int newhead = (head + part1 >= size) ? (head + part1 - size) : (head + part1);

			if (head + part1 >= size) {
				part2 = (head + part1) - size;
				part1 = size - head;
			}

			System.arraycopy( fifo, head, dat, off, part1 );
			if( part2 > 0 ) 
				System.arraycopy( fifo, 0, dat, off + part1, part2 );

			head = newhead;
			return part1 + part2;
		}
	}
    
	public int skip(int len){
		synchronized (fifo) {
			len = len > this.len ? this.len : len;
			this.len -= len;

			head += len;
			if (head>=size) {
				head-=size;
			}
			return len;
		}
	}

	/**
	 * WAIT_NONE returns at once without looking at the data. A true result also follows a timeout
	 * or a spurious wakeup, so callers must still check getAvailSize. Interruption returns false.
	 */
	public boolean waitForData( int timeout ) {
		if (timeout==WAIT_NONE) {
			return true;
		}

		synchronized (fifo) {
			try {
				if (timeout==WAIT_INFINITE) {
					fifo.wait();
				} else {
					fifo.wait( timeout );
				}
			} catch( InterruptedException e )  {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Wakes every thread blocked in waitForData; put does not call this itself.
	 */
	public void notifyDataComming() {
		synchronized (fifo) {
			fifo.notifyAll();
		}
	}
}
