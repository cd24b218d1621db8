// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf.codec;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/** MINA codec for WpcfFrame, used by both the client and the stub server. */
public class WpcfCodec implements ProtocolCodecFactory {
    private static final int MAX_FRAME = 4 * 1024 * 1024;

    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
            WpcfFrame f = (WpcfFrame) message;
            IoBuffer buf = IoBuffer.allocate(64 + f.body.length).setAutoExpand(true);
            buf.putInt(0).putInt(f.command);
            buf.put(WpcfFrame.strings(f.messageId, f.fromId, f.toId)).put(f.body);
            buf.putInt(0, buf.position() - 4);
            buf.flip();
            out.write(buf);
        }
    };

    private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            if (in.remaining() < 4) {
                return false;
            }
            int len = in.getInt(in.position());
            if (len < 10 || len > MAX_FRAME) {
                throw new ProtocolDecoderException("bad frame length " + len);
            }
            if (in.remaining() < 4 + len) {
                return false;
            }
            int end = in.position() + 4 + len;
            in.getInt();
            int command = in.getInt();
            String messageId = string(in);
            String fromId = string(in);
            String toId = string(in);
            if (in.position() > end) {
                throw new ProtocolDecoderException("ids overrun the frame");
            }
            byte[] body = new byte[end - in.position()];
            in.get(body);
            out.write(new WpcfFrame(command, messageId, fromId, toId, body));
            return true;
        }

        private String string(IoBuffer in) {
            byte[] bs = new byte[in.getUnsignedShort()];
            in.get(bs);
            return new String(bs, StandardCharsets.UTF_8);
        }
    };

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }
}
