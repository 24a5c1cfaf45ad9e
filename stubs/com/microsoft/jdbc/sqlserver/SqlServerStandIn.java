/*
 * A stand-in for SQL Server, used by the tests only: it answers an unencrypted TDS login on a
 * free loopback port and runs no queries.
 */
package com.microsoft.jdbc.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SqlServerStandIn
{
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

    public SqlServerStandIn() throws IOException
    {
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    private void serve()
    {
        while (true)
        {
            try
            {
                Socket socket = server.accept();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                read(in);
                // Options VERSION (16.0) and ENCRYPTION (2: not supported), then their data.
                send(out, new byte[] {0, 0, 11, 0, 6, 1, 0, 17, 0, 1, -1, 16, 0, 0, 0, 0, 0, 2});
                byte[] login = read(in);
                int offset = (login[68] & 0xFF) | (login[69] & 0xFF) << 8;
                int length = (login[70] & 0xFF) | (login[71] & 0xFF) << 8;
                int size = 3 + 2 * length;
                // ENVCHANGE to the login's database, then LOGINACK for TDS 7.4 and DONE.
                ByteArrayOutputStream tokens = new ByteArrayOutputStream();
                tokens.writeBytes(new byte[] {(byte) 0xE3, (byte) size, (byte) (size >> 8), 1, (byte) length});
                tokens.write(login, offset, 2 * length);
                tokens.writeBytes(new byte[] {0, (byte) 0xAD, 10, 0, 1, 0x74, 0, 0, 4, 0, 16, 0, 0, 0, (byte) 0xFD});
                tokens.writeBytes(new byte[12]);
                send(out, tokens.toByteArray());
            }
            catch (IOException e)
            {
                // The next connection is served.
            }
        }
    }

    private static byte[] read(DataInputStream in) throws IOException
    {
        in.skipBytes(2);
        byte[] data = new byte[in.readUnsignedShort() - 8];
        in.skipBytes(4);
        in.readFully(data);
        return data;
    }

    private static void send(OutputStream out, byte[] data) throws IOException
    {
        int length = data.length + 8;
        out.write(new byte[] {4, 1, (byte) (length >> 8), (byte) length, 0, 0, 1, 0});
        out.write(data);
    }
}
