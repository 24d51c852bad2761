/*
 * Authenticates a JAAS login against a database table of stored password digests, but only when
 * the csr option is enabled. The login method prompts for a sign-on and password through the
 * callback handler, reads the stored PWD from USERCRED using a DataSource found over a JNDI
 * context built from the options, then digests the entered password and compares its Base64 text
 * with the stored value. Calls must follow the JAAS order: initialize first, then login, then
 * either commit or abort, and later logout. The succeeded and commitSucceeded flags, and the
 * username and principal fields, carry state from one phase to the next.
 */
package com.selravia.ics.j2ee.jaas.auth;

import com.selravia.ics.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.sql.DataSource;

/**
 * Login module which can be configured to become a hook in to
 * the JAAS security system.
 * <p>
 * Within the configuration file, you have this parameters to use for extra
 * module configuration:
 * <ul>
 * <li>debug</li>
 *     A boolean used to specify whether or not debug information will get
 *     passed to stderr.
 * <p>
 * <li>datasource</li>
 *     The jndi name of the datasource for the underlying database table
 *     that the data resides in.
 *</ul>
 */
public class ICSLoginModule implements LoginModule {

    // variables
    private Subject subject;
    private CallbackHandler callbackHandler;
    private Map sharedState;
    private Map options;
    
    /**
     * Set true only at the very end of login, after the digest matched; commit and abort both
     * branch on it.
     */
    private boolean succeeded = false;
    /**
     * Tells abort whether the principal was already added, so that abort can choose between only
     * clearing state and a full logout.
     */
    private boolean commitSucceeded = false;
    private boolean passwordCorrect = false;
    private boolean debug = false;
    /**
     * Unless the csr option is "true" (in any letter case), login returns false and this module
     * takes no part in authentication.
     */
    private boolean csr = false;

    private String username;
    private String password;
    private String dataSource;
    /**
     * These four values fill the JNDI environment in login; a missing option leaves a null, and
     * Properties.setProperty then throws NullPointerException, which login reports as a
     * LoginException.
     */
    private String contextFact;
    private String providerUrl;
    private String principal;
    private String credentials;
    /**
     * Digest algorithm name given to MessageDigest.getInstance; stored PWD values must be the
     * Base64 text of a digest made with this same algorithm.
     */
    private String algorithm;

    private ICSUserPrincipal userPrincipal; 

    // SQL
    private static String C_SELECT = "SELECT PWD FROM USERCRED WHERE SIGNON = ?";

    public ICSLoginModule() { }


    /**
     * Only stores references and parses options; no lookup or connection happens until login.
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map sharedState, Map options) {

        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;

        // initialize any configured options
        debug =
         "true".equalsIgnoreCase((String)options.get("debug"));
        csr=
         "true".equalsIgnoreCase((String)options.get("csr"));
        dataSource = (String)options.get("datasource");
        contextFact = (String)options.get("contextFact");
        providerUrl = (String)options.get("providerUrl");
        principal = (String)options.get("principal");
        credentials = (String)options.get("credentials");
        algorithm = (String)options.get("algorithm");
    }

    public boolean login() throws LoginException {
        String pwd = null;
        DataSource ds = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // this module only handles logins when the csr option is set
        if(!csr){
            // Returning false asks the LoginContext to ignore this module rather than count it as
            // a failure.
            return false ;
        }
        
        // prompt for a username and password
        try {
                Callback[] callbacks = new Callback[2];
                callbacks[0] = new NameCallback("U#: ");
                callbacks[1] = new PasswordCallback("PWD: ",false);

                // The handler must fill both callbacks; an IOException or an unsupported callback
                // becomes a LoginException, so login stops before any database work.
                callbackHandler.handle(callbacks);
                username = ((NameCallback)callbacks[0]).getName();
        
                char[] tmpPassword = ((PasswordCallback)callbacks[1]).getPassword();
                // A null password becomes an empty string, so it is still digested and compared
                // instead of causing a NullPointerException later.
                if (tmpPassword == null) {
                    // treat a NULL password as an empty password
                    password= new String("");
                } else {
                    password= new String(tmpPassword);
                }
                ((PasswordCallback)callbacks[1]).clearPassword();
            } catch (IOException ioe) {
                throw new LoginException(ioe.toString());
            } catch (UnsupportedCallbackException uce){
                throw new LoginException("Error: " + uce.getCallback().toString() + 
                " not available to garner authentication information " +
                "from the user");
            }


        // print debugging information
        if (debug) {
            // write out the username
            System.err.println("\t\t[ICSLoginModule] " +
                                "user entered user name: " +
                                username);
        }

        InitialContext ctx = null;
        try{

            Properties props = new Properties ();
            props.setProperty(Context.INITIAL_CONTEXT_FACTORY, contextFact);
            props.setProperty(Context.PROVIDER_URL, providerUrl);
            props.setProperty (Context.SECURITY_PRINCIPAL, principal);
            props.setProperty(Context.SECURITY_CREDENTIALS, credentials);

            // Create the jndi context object
            ctx = new InitialContext(props);
    
            // The datasource option is a JNDI name resolved in the context built just above.
            ds = (DataSource) ctx.lookup(dataSource);
            con = ds.getConnection();
            pstmt = con.prepareStatement(C_SELECT);
            pstmt.setString(1,username);
            rs = pstmt.executeQuery();
    
            // If a record is found for the sign-on then the user exists.
            if(rs.next()){
                    if (debug) {
                        System.err.println("\t\t[ICSLoginModule] " +
                                            "one row found for user: " + username);
                    }
                    pwd = rs.getString(1);
                    if (debug) {
                        System.err.println("\t\t[ICSLoginModule] " +
                                            "pwd was read");
                    }
            }else{
                    if (debug) {
                        System.err.println("\t\t[ICSLoginModule] " +
                                            "now rows found for user: " + username);
                    }
            }

            // Both an unknown sign-on and a null PWD column return false, so the module is ignored
            // rather than failed; the finally block still closes the resources.
            if(pwd==null) {
                return false;
            }
        } catch (Exception e){
            e.printStackTrace();
            // Naming, SQL and any other errors all reach the caller as a LoginException that
            // carries only the message text.
            throw new javax.security.auth.login.LoginException (e.getMessage());
        } finally {
            // Errors while closing are printed and swallowed, so login continues to the digest
            // check.
            try {
                if (ctx != null) ctx.close();
                if (rs != null) rs.close();
                if (pstmt != null) pstmt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("Freeing connection to the USERCRED table failed " +
                "with Exception on select with user of [" + username + "]");
            }
        }

        // print debugging information
        if (debug) {
            // write out the username
            System.err.println("\t\t[ICSLoginModule] " +
                                "user entered user name: " +
                                username);

            System.err.println("\t\t{ICSLoginModule] " +
                                "algorithm is: " +
                                algorithm);
        }

        MessageDigest md =null;
        try{
            // An unknown algorithm name is turned into a FailedLoginException below.
            md = MessageDigest.getInstance(algorithm);
            // getBytes with no charset uses the platform default, so the same password can digest
            // differently on machines with other default encodings.
            md.update(password.getBytes());
            byte[] digestedPwdBytes = md.digest();
            String digestedPwdString = new String(Base64.byteArrayToBase64(digestedPwdBytes));
            // Compares the stored text and the freshly encoded text as bytes; a mismatch throws
            // FailedLoginException, which makes this module fail instead of being ignored.
            if(!MessageDigest.isEqual(pwd.getBytes(), digestedPwdString.getBytes())){
                throw new javax.security.auth.login.FailedLoginException ("Password Incorrect");
            }
        } catch(NoSuchAlgorithmException nsae){
                nsae.printStackTrace();
                throw new javax.security.auth.login.FailedLoginException (nsae.getMessage());
        }
        passwordCorrect = true;

        if (debug) {
            System.err.println("\t\t[ICSLoginModule] " +
                                "authentication succeeded");
        }
        // Only reached after a successful match, so commit will add a principal only for a
        // verified user.
        succeeded = true;
        return true;
    }

    /**
     * When login did not succeed, commit returns false and leaves the Subject untouched.
     */
    public boolean commit() throws LoginException {
        if (succeeded == false){
            return false;
        } else {
            // add a Principal (authenticated identity)
            // to the Subject
            userPrincipal = new ICSUserPrincipal(username);

            // Skips the add when the Subject already contains an equal principal, so a repeated
            // commit does not add a duplicate.
            if (!subject.getPrincipals().contains(userPrincipal)){
                subject.getPrincipals().add(userPrincipal);
            }

            if (debug) {
                System.err.println("\t\t[ICSLoginModule] " +
                                    "added ICSUserPrincipal to Subject");
            }

            // make sure we clear the password - allowing it to
            // be stored within this loginModule and/or the exposed
            // to the callbackHandler code is very bad
            username = null;
            // The principal already holds the name, so clearing these fields does not affect
            // logout, which removes the principal through userPrincipal.
            password = null;

            commitSucceeded = true;
            return true;
        }
    }

    /**
     * Clears every flag and credential field, so after logout a later abort returns false.
     */
    public boolean logout() throws LoginException {
        subject.getPrincipals().remove(userPrincipal);
        succeeded = false;
        commitSucceeded = false;
        username = null;
        password = null;
        userPrincipal = null;
        return true;
    }

    public boolean abort() throws LoginException {
        if (succeeded == false) {
            // This module's login never succeeded, so there is nothing to undo.
            return false;
        } else if (succeeded == true && commitSucceeded == false) {
            // login succeeded but overall authentication failed
            succeeded = false;
            // Commit did not run, so only this module's own state needs clearing; nothing was
            // added to the Subject yet.
            username = null;
            password = null;
            userPrincipal = null;
        } else {
            // overall authentication succeeded and commit succeeded,
            // but someone else's commit failed
            logout();
        }
        // True in both undo cases, which tells the LoginContext that this module's abort
        // succeeded.
        return true;
    }

}
