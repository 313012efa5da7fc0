/*
 * Base for lite messages that can write themselves in length-delimited form: d measures the
 * message with getSerializedSize, writes that size as a varint prefix through a CodedOutput buffer
 * sized for prefix plus body, then writes the body and flushes. The nested builder base a declares
 * mergeFrom for subclasses. Its LimitedInputStream wraps another stream with a byte budget, so a
 * reader cannot consume bytes past the end of one delimited message.
 */
package com.jalnolin;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractMessageLite implements LiteMessage {
    /**
     * Starts at 0; nothing in this class reads or updates it.
     */
    public int memoizedSize = 0;

    public UninitializedMessageFailure b() {
        return new UninitializedMessageFailure(this);
    }

    // Writes the serialized size as a varint prefix, then the message itself.
    public void d(OutputStream output) {
        int serializedSize = this.getSerializedSize();
        // The buffer request covers the whole output, prefix length plus body length, so the size
        // is computed once before anything is written.
        int bufferSize = CodedOutput.computeBufferSize(CodedOutput.computeVarintSize(serializedSize) + serializedSize);
        CodedOutput codedOutput = CodedOutput.newInstance(output, bufferSize);
        codedOutput.writeVarint(serializedSize);
        this.writeTo(codedOutput);
        // CodedOutput buffers the bytes, so without this flush part or all of the message could
        // stay unwritten in the buffer.
        codedOutput.flush();
    }

    public abstract static class a<BuilderType extends AbstractMessageLite.a> implements LiteMessage.Builder {
        public a() {
        }

        public static UninitializedMessageFailure j(LiteMessage message) {
            return new UninitializedMessageFailure(message);
        }

        @Override
        public abstract BuilderType mergeFrom(CodedInput input, ExtensionLookup extensionLookup) throws InvalidMessageException;

        /**
         * Field f is the number of bytes still allowed; every successful read or skip subtracts
         * what it consumed.
         */
        public static final class LimitedInputStream extends FilterInputStream {
            public int f;

            public LimitedInputStream(InputStream in, int limit) {
                super(in);
                this.f = limit;
            }

            @Override
            public int available() throws IOException {
                return Math.min(super.available(), this.f);
            }

            @Override
            public int read() throws IOException {
                // Once the budget is used up this reports end of stream without touching the
                // wrapped stream.
                if (this.f <= 0) {
                    return -1;
                } else {
                    int result = super.read();
                    if (result >= 0) {
                        --this.f;
                    }

                    return result;
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (this.f <= 0) {
                    return -1;
                } else {
                    // The request is clamped to the budget: with f = 10 and len = 64 at most 10
                    // bytes are read, f drops to 0 and the next read returns -1.
                    int result = super.read(b, off, Math.min(len, this.f));
                    if (result >= 0) {
                        this.f -= result;
                    }

                    return result;
                }
            }

            @Override
            public long skip(long n) throws IOException {
                // Skips are clamped the same way, and f is reduced by the number of bytes actually
                // skipped.
                long result = super.skip(Math.min(n, (long)this.f));
                if (result >= 0L) {
                    this.f = (int)((long)this.f - result);
                }

                return result;
            }
        }
    }
}
