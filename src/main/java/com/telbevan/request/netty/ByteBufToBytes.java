/*
 * Collects incoming Netty buffers into one buffer sized up front and hands the bytes out once it
 * is full. reading sets end to true only when the buffer has no writable space left. readFull
 * returns null until then, and after it returns it releases the buffer, so the object is
 * single-use.
 */
package com.telbevan.request.netty;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class ByteBufToBytes {

    private ByteBuf temp;
    private boolean end = true;

    public ByteBufToBytes() {

    }

    public ByteBufToBytes(int length) {

        temp = Unpooled.buffer(length);

    }

    public void reading(ByteBuf datas) {

        // All readable bytes of the incoming buffer are moved, so the source buffer is drained.
        datas.readBytes(temp, datas.readableBytes());
        if (temp.writableBytes() != 0) {
            end = false;
        } else {
            end = true;
        }

    }

    public boolean isEnd() {

        return end;
    }

    public byte[] readFull() {

        if (end) {
            byte[] contentByte = new byte[temp.readableBytes()];
            temp.readBytes(contentByte);
            temp.release();
            return contentByte;
        } else {
            return null;
        }
    }

    /**
     * 读取
     *
     * @return
     */
    public byte[] read(ByteBuf in) {
        // Copies the buffer's remaining bytes and advances its reader index; it does not touch the
        // accumulated buffer.
        byte[] contentByte = new byte[in.readableBytes()];
        in.readBytes(contentByte);

        return contentByte;
    }
}
