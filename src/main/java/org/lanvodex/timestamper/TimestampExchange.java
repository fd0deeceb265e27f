/*
 * Carries time-stamp requests and responses over Java object streams as their DER-encoded byte
 * arrays, one writeObject per message, so each Send call must be matched by the corresponding
 * Receive call on the other end. Before reading, each Receive method installs a filter that admits
 * only byte arrays, then parses the bytes back into a request or response.
 */
package org.lanvodex.timestamper;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;

public class TimestampExchange
{
    // requests and responses travel as byte arrays: any other class is refused before it is built
    private static final ObjectInputFilter BYTES_ONLY = info -> info.serialClass() == null || info.serialClass() == byte[].class
                                                                ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;

    /**
     * The check skips installing when this filter is already set, so one stream can receive many
     * messages; the stream refuses to replace a filter once set.
     */
    private static void acceptOnlyBytes(ObjectInputStream in)
    {
        if (in.getObjectInputFilter() != BYTES_ONLY)
            in.setObjectInputFilter(BYTES_ONLY);
    }

    public void SendTimestampRequest(TimeStampRequest request, ObjectOutputStream out) throws IOException
    {
        byte[] requestEnc = request.getEncoded();
        out.writeObject(requestEnc);
    }

    public TimeStampRequest ReceiveTimestampRequest(ObjectInputStream in)
                                                                         throws IOException,
                                                                         ClassNotFoundException
    {
        acceptOnlyBytes(in);
        byte[] requestEnc = (byte[]) in.readObject();
        // Parsing throws IOException when the bytes are not a valid request.
        return new TimeStampRequest(requestEnc);
    }

    public void SendTimestampResponse(TimeStampResponse response, ObjectOutputStream out)
                                                                                         throws IOException
    {
        byte[] respEnc = response.getEncoded();
        out.writeObject(respEnc);
    }

    public TimeStampResponse ReceiveTimestampResponse(ObjectInputStream in)
                                                                           throws IOException,
                                                                           TSPException,
                                                                           ClassNotFoundException
    {

        acceptOnlyBytes(in);
        byte[] respEnc = (byte[]) in.readObject();
        // Malformed response bytes surface as TSPException or IOException from parsing.
        return new TimeStampResponse(respEnc);
    }
}
