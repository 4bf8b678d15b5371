/*
 * Starts an embedded Apache FtpServer on the loopback interface, with one user allowed to write
 * into a new folder under the system temp directory. The constructor builds and starts the server,
 * so port already holds the bound port once an instance exists.
 */
package com.jaltedor.ecgtab;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** An FTP server on 127.0.0.1 with user "ecg" / "secret" writing into a fresh home folder. */
final class TestFtpServer
{
    /**
     * System.nanoTime in the folder name gives each instance its own home, so files uploaded by
     * different tests don't mix.
     */
    final File home = new File(System.getProperty("java.io.tmpdir"), "ftp-home-" + System.nanoTime());
    final FtpServer server;
    final int port;

    TestFtpServer() throws FtpException
    {
        home.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the operating system choose a free port; the one actually bound is read back
        // after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("ecg");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // A user with no authorities could not store files, so WritePermission is what lets
        // uploads into home succeed.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        // The bound port is only known once the server is running, so this read comes last. The
        // cast reaches the listener map of the default implementation.
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }
}
