package com.welbenex.ece.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudETPDeployOperationTest {
	private static final byte[] EAR = { 'P', 'K', 3, 4, 0, (byte) 0xff };

	/** The ETP project as the workspace gives it: only its deploy settings file */
	private static ArchivePackage archive(Path dir, String settings, int port) throws Exception {
		Path file = Files.writeString(dir.resolve("project.etp_deploy_settings"), settings);
		IResource resource = (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(), new Class<?>[] { IResource.class },
				(p, m, a) -> m.getName().equals("getLocation") ? org.eclipse.core.runtime.Path.fromOSString(file.toString()) : null);
		ArchivePackage archive = new ArchivePackage();
		archive.setArchiveETPProject((IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(p, m, a) -> m.getName().equals("findMember") && "project.etp_deploy_settings".equals(a[0]) ? resource : null));
		archive.cloudDeployDNS = "localhost";
		archive.cloudDeployPort = Integer.toString(port);
		archive.cloudDeployEarLocation = Files.write(dir.resolve("app.ear"), EAR).toString();
		return archive;
	}

	@Test
	void deployStoresTheEarOnTheFtpServerAndDeletesIt(@TempDir Path dir) throws Exception {
		Path root = Files.createDirectory(dir.resolve("ftp"));
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(root.toString());
		anonymous.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(anonymous);
		FtpServer server = factory.createServer();
		server.start();
		try {
			int port = factory.getListener("default").getPort();
			ArchivePackage archive = archive(dir, "sysid=ETP1\n", port);
			new CloudETPDeployOperation(archive, "tomcat").run(new NullProgressMonitor());
			assertArrayEquals(EAR, Files.readAllBytes(root.resolve("tomcat/ETP1/servlet")));
			assertFalse(Files.exists(Paths.get(archive.cloudDeployEarLocation)));

			archive = archive(dir, "sysid=ETP2\nweb.servlet_mapping.url_pattern=/app/run\n", port);
			new CloudETPDeployOperation(archive, "jboss").run(null);
			assertArrayEquals(EAR, Files.readAllBytes(root.resolve("jboss/ETP2/app/run")));
		} finally {
			server.stop();
		}
	}

	@Test
	void nothingListeningIsAnInvocationTargetException(@TempDir Path dir) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ArchivePackage archive = archive(dir, "sysid=ETP1\n", port);
		assertThrows(InvocationTargetException.class, () -> new CloudETPDeployOperation(archive, "tomcat").run(null));
	}
}
