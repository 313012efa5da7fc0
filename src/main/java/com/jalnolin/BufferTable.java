package com.jalnolin;

import java.nio.ByteBuffer;

/**
 * Reads one table from a ByteBuffer, using the vtable to find field offsets.
 */
public class BufferTable {

  public  int pos;              // The root buffer position for this table accessor.
  public  ByteBuffer buffer;    // The backing buffer.
  public  int vtableStart;
  public  int vtableLength;

  public  Utf8Helper utf8;

  public BufferTable() {
    utf8=Utf8Helper.create();
  }

  /**
   * Adds the stored relative offset to its position: offset 8 holding 24 gives 32.
   */
  public int getIndirect(int offset) {
    return offset + buffer.getInt(offset);
  }

  // Reads a field's offset from the vtable, or 0 when the field lies beyond it.
  public int getOffset(int offset) {
    return offset < vtableLength ? buffer.getShort(vtableStart + offset) : 0;
  }
  /**
   * A null buffer zeros everything, so getOffset then returns 0 for every field.
   */
  public void reset(int pos,ByteBuffer buffer){
    this.buffer=buffer;
    if(buffer!=null) {
      this.pos = pos;
      // The vtable sits the stored signed distance before pos, and its first short is its byte
      // length.
      vtableStart = pos - buffer.getInt(pos);
      vtableLength = this.buffer.getShort(vtableStart);
    }else {
      this.pos=0;
      vtableStart=0;
      vtableLength=0;
    }
  }

  public int getVectorStart(int offset) {
    int fieldOffset= offset + pos;
    // The added 4 skips the vector's int length prefix.
    return fieldOffset + buffer.getInt(fieldOffset) + 4;
  }


  public int getVectorLength(int offset) {
    int fieldOffset= offset + pos;
    int vectorOffset= fieldOffset + buffer.getInt(fieldOffset);
    return buffer. getInt(vectorOffset);
  }
}
