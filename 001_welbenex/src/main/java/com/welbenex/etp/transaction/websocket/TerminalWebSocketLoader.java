/*
 * Runs at web application startup to register the terminal websocket endpoint with the container,
 * then builds the resource access control object from the servlet context's init parameters. It
 * stores that object in the static SecurityJAAS.OurRAC field. Websocket registration happens
 * before RAC setup; a failure in registration is only logged, so RAC setup still runs.
 */
package com.welbenex.etp.transaction.websocket;

import com.welbenex.ecc.RACFactory;
import com.welbenex.etp.transaction.security.SecurityJAAS;

import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.context.ApplicationScoped;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;

@ApplicationScoped
public class TerminalWebSocketLoader implements ServletContextListener {

    public TerminalWebSocketLoader() {
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        validaWebSocketSupport(sce.getServletContext());
        setupRAC(sce.getServletContext());
        setupThreadExecutorService(sce.getServletContext());
    }

    private void setupThreadExecutorService(ServletContext servletContext) {

    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }

    private void validaWebSocketSupport(ServletContext servletContext) {
        // The container is read from its standard attribute name; if it is absent, addEndpoint
        // fails with a NullPointerException, which lands in the generic catch and is logged as
        // severe.
        ServerContainer webContainer = (ServerContainer) servletContext.getAttribute("javax.websocket.server.ServerContainer");
            try {
                // Probing for ServerEndpointConfig lets startup continue with only a warning when
                // no websocket API is on the classpath.
                Class.forName("javax.websocket.server.ServerEndpointConfig");
                webContainer.addEndpoint(TerminalWebSocketServer.class);
            } catch (ClassNotFoundException cnfe) {
                /*
                 * If the class is not found just let the start go through, if it is used, tell the user to install.
                 */
                Logger.getLogger(TerminalWebSocketLoader.class.getName()).log(Level.WARNING, "No websocket implementation available.  It is required for CICS START with TRANID feature.");
            } catch (DeploymentException ex) {
                Logger.getLogger(TerminalWebSocketLoader.class.getName()).log(Level.INFO, "Websocket endpoint already defined.");
            } catch (Exception ex2) {
                Logger.getLogger(TerminalWebSocketLoader.class.getName()).log(Level.SEVERE, null, ex2);
            }

    }

    /**
     * Initialize the Resource Access Control Module 
     */
    private void setupRAC(ServletContext servletContext) {
        if (servletContext != null) {
            // Every init parameter is copied so both the factory lookup, through rac.class and
            // rac.classpath, and Setup read the same settings by name.
            Properties props = new Properties();
            Enumeration<String> enumeration = servletContext.getInitParameterNames();
            while (enumeration.hasMoreElements()) {
                String param = enumeration.nextElement();
                props.put(param, servletContext.getInitParameter(param));
            }
           SecurityJAAS.OurRAC = RACFactory.getRAC(props.getProperty("rac.class"), props.getProperty("rac.classpath"));
           // RAC counts as enabled only when the factory returns an object and its Setup returns
           // true; otherwise just an info message is logged, and OurRAC keeps whatever the factory
           // returned.
           if (!(SecurityJAAS.OurRAC != null && SecurityJAAS.OurRAC.Setup(props))) {
               Logger.getLogger(TerminalWebSocketLoader.class.getName()).log(Level.INFO, "RAC not enabled");
           }   
        }
    }
}
