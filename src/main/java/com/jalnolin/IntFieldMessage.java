/*
 * Protobuf-lite style message holding one optional 32-bit int at field number 1, plus extensions
 * and any unknown fields read from the wire. Parsing runs through PARSER into the stream
 * constructor. Building runs through IntFieldMessageBuilder, whose buildPartial copies the value
 * and its presence bit into a new message. Presence is tracked by bit 0 of bitField0 in both
 * classes, and writeTo emits the field only when that bit is set. The serialized size and the
 * initialization result are cached after their first computation.
 */
package com.jalnolin;

import java.io.IOException;

public final class IntFieldMessage extends LiteMessage.Extendable<IntFieldMessage> {
    /**
     * Delegates to the stream constructor and does not check isInitialized, so the result may be
     * partial.
     */
    public static MessageParser<IntFieldMessage> PARSER = new BaseMessageParser<IntFieldMessage>() {
        @Override
        public IntFieldMessage parsePartialFrom(ProtoInput input, ExtensionRegistry extensionRegistry) throws InvalidMessageException {
            return new IntFieldMessage(input, extensionRegistry);
        }
    };
    /**
     * Created in the static block with the no-init constructor; value is 0 and bitField0 is 0, so
     * hasValue is false.
     */
    public static final IntFieldMessage DEFAULT_INSTANCE;
    /**
     * Bit 0 (mask 1) set means value is present, even when the value is 0.
     */
    public int bitField0;
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 means false, 1 means true.
     */
    public byte memoizedIsInitialized;
    /**
     * -1 means the size has not been computed yet.
     */
    public int memoizedSerializedSize;
    public final ByteSequence unknownFields;
    public int value;

    public static final class IntFieldMessageBuilder extends LiteMessage.ExtendableBuilder<IntFieldMessage, IntFieldMessageBuilder> {
        public int bitField0;
        public int value;

        public IntFieldMessageBuilder() {
            maybeForceBuilderInitialization();
        }

        public static IntFieldMessageBuilder create() {
            return createBuilder();
        }

        public static IntFieldMessageBuilder createBuilder() {
            return new IntFieldMessageBuilder();
        }

        @Override
        public IntFieldMessageBuilder mergeFrom(IntFieldMessage intFieldMessage) {
            // Merging the shared default instance is a no-op, checked by identity. The value is
            // copied only if the source has it, so an absent source value never overwrites this
            // one.
            if (intFieldMessage == IntFieldMessage.getDefaultInstance()) {
                return this;
            }
            if (intFieldMessage.hasValue()) {
                setValue(intFieldMessage.getValue());
            }
            mergeExtensionFields(intFieldMessage);
            // The source's unknown bytes are appended after the builder's own.
            setUnknownFields(getUnknownFields().concat(intFieldMessage.unknownFields));
            return this;
        }

        public final void maybeForceBuilderInitialization() {
        }

        @Override
        public IntFieldMessage build() {
            // Throws when extensions are not initialized; buildPartial skips that check.
            IntFieldMessage buildPartial = buildPartial();
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw AbstractMessageLite.AbstractBuilder.newUninitializedMessageException(buildPartial);
        }

        public IntFieldMessage buildPartial() {
            IntFieldMessage intFieldMessage = new IntFieldMessage(this);
            int fromBitField0 = this.bitField0;
            // Only bit 0 is carried over, so builder bits 1 give 1 and 0 give 0. The value is
            // copied whatever the bit is.
            int toBitField0 = (fromBitField0 & 1) != 1 ? 0 : 1;
            intFieldMessage.value = this.value;
            intFieldMessage.bitField0 = toBitField0;
            return intFieldMessage;
        }

        @Override
        public IntFieldMessageBuilder clone() {
            // Goes through buildPartial, so cloning never fails the initialization check.
            return createBuilder().mergeFrom(buildPartial());
        }

        /**
         * If parsing fails with InvalidMessageException, the partial message is taken from the
         * exception and merged in the outer catch before rethrowing. Fields read before the error
         * therefore stay in the builder. Other failures leave intFieldMessage null and are only
         * rethrown.
         */
        @Override
        public IntFieldMessageBuilder mergeFromInput(ProtoInput input, ExtensionRegistry extensionRegistry) throws InvalidMessageException {
            IntFieldMessage intFieldMessage = null;
            try {
                try {
                    IntFieldMessage parsePartialFrom = IntFieldMessage.PARSER.parsePartialFrom(input, extensionRegistry);
                    if (parsePartialFrom != null) {
                        mergeFrom(parsePartialFrom);
                    }
                    return this;
                } catch (InvalidMessageException e) {
                    intFieldMessage = (IntFieldMessage) e.getUnfinishedMessage();
                    throw e;
                }
            } catch (Throwable th) {
                if (intFieldMessage != null) {
                    mergeFrom(intFieldMessage);
                }
                throw th;
            }
        }

        public IntFieldMessageBuilder setValue(int value) {
            // Sets the presence bit for any value, including 0, so an explicitly set 0 is still
            // written.
            this.bitField0 |= 1;
            this.value = value;
            return this;
        }
    }

    static {
        IntFieldMessage intFieldMessage = new IntFieldMessage(true);
        DEFAULT_INSTANCE = intFieldMessage;
        intFieldMessage.initFields();
    }

    public IntFieldMessage(ProtoInput input, ExtensionRegistry extensionRegistry) throws InvalidMessageException {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        initFields();
        ByteSequence.Output unknownFieldsOutput = ByteSequence.newOutput();
        ProtoOutput unknownFieldsCodedOutput = ProtoOutput.newInstance(unknownFieldsOutput, 1);
        boolean done = false;
        while (!done) {
            try {
                try {
                    int tag = input.readTag();
                    // A tag of 0 means end of input and ends the loop.
                    if (tag != 0) {
                        // Field 1 (varint) carries the value; anything else is kept as an unknown field.
                        if (tag == 8) {
                            // 8 is (1 << 3) | 0, that is, field number 1 with wire type 0.
                            this.bitField0 |= 1;
                            this.value = input.readInt32();
                            continue;
                        }
                        // Unknown fields are copied into unknownFieldsCodedOutput. A false return
                        // ends the loop the same way a tag of 0 does.
                        if (parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (InvalidMessageException e) {
                    // The partially filled message is attached so mergeFromInput can recover what
                    // was read.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new InvalidMessageException(e2.getMessage()).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // Even on failure, the buffered unknown fields are flushed and frozen and
                // extensions are made immutable before rethrowing. A flush IOException is ignored.
                try {
                    unknownFieldsCodedOutput.flush();
                } catch (IOException unused) {
                } finally {
                    this.unknownFields = unknownFieldsOutput.toByteSequence();
                }
                makeExtensionsImmutable();
                throw th;
            }
        }
        try {
            unknownFieldsCodedOutput.flush();
        } catch (IOException unused2) {
        } finally {
            this.unknownFields = unknownFieldsOutput.toByteSequence();
        }
        makeExtensionsImmutable();
    }

    public IntFieldMessage(LiteMessage.ExtendableBuilder<IntFieldMessage, ?> builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        // The value and presence bits are filled in afterwards by buildPartial.
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance; unknown fields start empty.
     */
    public IntFieldMessage(boolean noInit) {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = ByteSequence.EMPTY;
    }

    public static IntFieldMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final void initFields() {
        this.value = 0;
    }

    public static IntFieldMessageBuilder newBuilder() {
        return IntFieldMessageBuilder.create();
    }

    public static IntFieldMessageBuilder toBuilder(IntFieldMessage intFieldMessage) {
        return newBuilder().mergeFrom(intFieldMessage);
    }

    @Override
    public IntFieldMessage getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public IntFieldMessageBuilder asBuilder() {
        return toBuilder(this);
    }

    @Override
    public int getSerializedSize() {
        // The memoized size is returned once computed.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // The field adds to the size only when bit 0 is set; with bitField0 0 the total is just
        // extensions plus unknown bytes.
        int fieldsSize = (this.bitField0 & 1) == 1 ? 0 + ProtoOutput.computeInt32Size(1, this.value) : 0;
        int totalSize = extensionsSerializedSize() + fieldsSize + this.unknownFields.size();
        this.memoizedSerializedSize = totalSize;
        return totalSize;
    }

    @Override
    public void writeTo(ProtoOutput output) {
        // Computes and caches the size before any bytes are written.
        getSerializedSize();
        LiteMessage.Extendable<IntFieldMessage>.ExtensionWriter extensionWriter = newExtensionWriter();
        if ((this.bitField0 & 1) == 1) {
            output.writeInt32(1, this.value);
        }
        // Write order is field 1, then extensions below the 200 bound, then the raw unknown bytes.
        extensionWriter.writeUntil(200, output);
        output.writeRawBytes(this.unknownFields);
    }

    @Override
    public IntFieldMessageBuilder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public MessageParser<IntFieldMessage> getParserForType() {
        return PARSER;
    }

    public int getValue() {
        return this.value;
    }

    public boolean hasValue() {
        return (this.bitField0 & 1) == 1;
    }

    @Override
    public final boolean isInitialized() {
        // The message has no required fields of its own, so only extensions decide the result,
        // which is then cached.
        byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        if (!extensionsAreInitialized()) {
            this.memoizedIsInitialized = (byte) 0;
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }
}
