/*
 * Serves dictionary lookups over TCP on the loopback interface: this thread accepts connections
 * and hands each socket to a pooled Worker thread, which reads one request per line and answers
 * through one shared AdvancedLookupDriver. Because the driver's match is synchronized, lookups
 * from all workers are serialized. shutdown closes the server socket, which ends the accept loop
 * in run, and the two flags track whether that loop is running. A worker waiting between
 * connections sleeps in wait() on its own monitor until handleConnection gives it a new socket and
 * notifies it.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.DLT;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

class AdvancedLookupTCPDispatcher extends Thread {
    private ServerSocket localServerSocket = null;
    int iPort = -1;
    /**
     * Set as the read timeout of every accepted client socket; 0 means reads block without limit.
     */
    public int soTimeout = 0;
    private Pool pool = null;
    private AdvancedLookupDriver driver = null;
    /**
     * Mode used for requests without '*' or '?'; the default 3 selects the query-expansion branch
     * of match.
     */
    public int lookupMode = AdvancedLookupDriver.approximateMatchQuery;

    private boolean shuttingDown = false;
    private boolean down = true;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Lexical Co. 2003, 2009.\n\n";
    }

    public AdvancedLookupDriver getDriver() {
        return driver;
    }

    public AdvancedLookupTCPDispatcher( Dictionary masters[] , Dictionary rules , int port , int pool ) {
        super();
        init( masters , rules , port , pool );
    }

    private void init( Dictionary masters[] , Dictionary rules , int port , int pool ) {
        this.driver = new AdvancedLookupDriver( masters );
        if ( rules != null ) {
            this.driver.setRules( rules );
        }

        iPort = port;
        this.pool = new Pool();
        this.pool.init( Worker.class , pool );
    }

    // run method
    @Override
    public void run() {
        this.down = false;
        this.shuttingDown = false;

        try {
            localServerSocket = new ServerSocket( iPort , 50 , InetAddress.getByName( "127.0.0.1" ) );
        }
        catch ( UnknownHostException e ) {
            e.printStackTrace();
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }

        while ( !shuttingDown ) {
            try {
                Socket s = localServerSocket.accept();
                s.setSoTimeout( soTimeout );
                handleConnection( s );
            }
            catch ( InterruptedIOException e ) {
                continue;
            }
            catch ( IOException e ) {
                continue;
            }
            catch ( Exception e ) {
                break;
            }
        }
        // A second shutdown call returns at once because the flag is already set; the flags are
        // then reset so the thread reads as stopped.
        if ( localServerSocket != null ) {
            shutdown();
        }
        this.down = true;
        this.shuttingDown = false;
    }

    /**
     * Passes the socket to a Worker taken from the pool
     * @param s accepted client socket
     */
    private void handleConnection( Socket s ) {
        // init runs before waking the worker so that it finds the new socket. A live worker is
        // parked in wait(), and notify must be called while holding its monitor; a worker that has
        // never run is started instead.
        Worker w = (Worker) pool.evoke();
        w.init( s , this.driver , this.lookupMode );
        if ( w.isAlive() ) {
            synchronized ( w ) {
                w.notify();
            }
        }
        else {
            // Daemon, so that parked workers do not keep the JVM alive after shutdown().
            w.setDaemon( true );
            w.start();
        }
    }

    /**
     * The flag is set before the close so the accept loop, woken by the close, sees it and exits.
     */
    public synchronized void shutdown() {
        if ( shuttingDown ) {
            return;
        }
        shuttingDown = true;
        if ( localServerSocket != null ) {
            try {
                localServerSocket.close();
            }
            catch ( IOException e ) {
            }
            Thread.yield();
        }
    }

    public static void main( String[] args ) {
        try {
            System.out.println( "Library version: " + DLT.buildVersionString( DLT.getVersion() ) );
            // The dictionary spec and the rules file come from the system properties dlt.data.spec
            // and dlt.rules.file.
            DLT.init( System.getProperty( "dlt.data.spec" , "i:\\*" ) );
            File dicList[];
            Dictionary masters[] = null, rules = null;
            dicList = Dictionary.find( "en-XX" , 15 );
            if ( dicList.length == 0 ) {
                throw new DLTException( "no language or function found" );
            }
            ;
            masters = new Dictionary[dicList.length];

            for ( int i = 0 ; i < masters.length ; i++ ) {
                masters[i] = new Dictionary( dicList[i] );
                System.out.println( "master: " + dicList[i].getName() );
            }
            ;
            File f = new File( System.getProperty( "dlt.rules.file" , "i:\\enAmRules.dic" ) );
            rules = new Dictionary( f );
            System.out.println( "rules: " + f.getName() );

            // Listens on port 8090 with a worker pool of size 10; join keeps main alive until the
            // accept loop ends.
            AdvancedLookupTCPDispatcher dispatcher = new AdvancedLookupTCPDispatcher( masters , rules , 8090 , 10 );
            dispatcher.start();

            System.out.println( "waiting connections..." );
            dispatcher.join();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Handles individual connections multiplexed by the instance of AdvancedLookupTCPDispatcher;
     *
     */
    static class Worker extends Thread implements Poolable {

        AdvancedLookupDriver driver = null;
        Socket socket = null;
        int nonFuzzyMode = AdvancedLookupDriver.fuzzyMatch;
        public int id = -1;
        public Pool pool = null;

        // instance vars:
        //  reading from this stream:
        protected InputStream inS = null;
        //  writing to this stream:
        protected OutputStream outS = null;

        public void init( Socket socket , AdvancedLookupDriver driver , int nonFuzzyMode ) {
            this.driver = driver;
            this.socket = socket;
            this.nonFuzzyMode = nonFuzzyMode;
        }

        public void reg4pool( int id , Pool pool ) {
            this.id = id;
            this.pool = pool;
        }

        /**
         * run holds this worker's monitor except inside wait(), so the dispatcher's synchronized
         * notify can only proceed once the worker is waiting; after it wakes, the loop serves the
         * socket that init stored.
         */
        public synchronized void run() {
            while ( true ) {
                process();
                // A worker made beyond the pool size has no pool and ends after its connection.
                if ( pool == null ) {
                    return;
                }
                pool.reclaim( id );
                try {
                    wait();
                }
                catch ( InterruptedException e ) {
                }
            }
        }

        /**
         * The request loop has no exit of its own: when the client closes the stream readLine
         * returns null and the indexOf call throws. Every exception is swallowed, and the finally
         * block closes both streams and drops the socket reference.
         */
        private void process() {
            try{
                try {

                    this.inS = this.socket.getInputStream();
                    DataInputStream dis = new DataInputStream( this.inS );
                    BufferedReader br = new BufferedReader( new InputStreamReader( dis ) );

                    this.outS = this.socket.getOutputStream();
                    DataOutputStream dos = new DataOutputStream( this.outS );

                    String request = null;
                    int count = -1;
                    int domainMask = -1;
                    int lookupMode;
                    int tolerance;
                    while ( true ) {

                        request = br.readLine();

                        // A request with '*' or '?', e.g. "col*r", goes to fuzzy matching with
                        // tolerance 50; "colour" uses nonFuzzyMode with tolerance 10.
                        if ( request.indexOf( "*" ) >= 0 || request.indexOf( "?" ) >= 0 ) {
                            // Switch to fuzzy search:
                            lookupMode = AdvancedLookupDriver.fuzzyMatch;
                            tolerance = 50;
                        }
                        else {
                            lookupMode = nonFuzzyMode;
                            tolerance = 10;
                        }
                        String variants[] = this.driver.match( request , lookupMode , tolerance );

                        if ( variants != null ) {
                            // Reply format: one byte holding the low eight bits of the variant
                            // count, then each variant plus a newline, written by writeBytes,
                            // which keeps only the low byte of each character. A null result is
                            // answered with a single zero byte.
                            dos.writeByte( variants.length );
                            System.out.println( variants.length );
                            for ( int i = 0 ; i < variants.length ; i++ ) {
                                dos.writeBytes( variants[i] + "\n" );
                            }
                            ;
                        }
                        else {
                            dos.writeByte( 0 );
                        }

                    }
                }
                catch ( Exception ex ) {
                }
            }finally{
                try {
                    this.inS.close();
                    this.outS.close();
                }catch (Exception ex){
                }finally {
                    this.inS = null;
                    this.outS = null;
                    this.socket = null;
                }
                ;
            }

        }
    }
}
