/*
 * Declares what a result cursor offers: a count, limit and offset paging, byte counting, block
 * size, priority and timeout settings, advance and rewind, and open, flush, reset and close calls.
 */
package dratalix.phoenix6_00_1096.api.io;

public interface ResultCursor2
{

	int getCount();

	void setReady(boolean valid);

	void setLimit(int limit);

	int getLimit();

	int getOffset();

	long getByteCount();

	void setOffset(int offset);

	void setByteCount(long byteCount);

	int getState();

	void advance();

	void rewind();

	void setBlockSize(int blockSize);

	int getBlockSize();

	void reset();

	void close2();

	void setPriority(int priority);

	int getPriority();

	void open2();

	void flush();

	void setTimeout(int timeout);

}
