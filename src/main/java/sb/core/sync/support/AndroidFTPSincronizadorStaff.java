/*
 * Carries out the synchronizer's steps on Android: one FTPClient session, files in the app's
 * private files directory, single-entry zip handling, charset conversion, and CSV export and
 * import against the database registered as "database" in the IoC container. abrirConexao must
 * succeed before the remote methods. Most of them change the FTP working directory before acting,
 * so the client's current directory is state they share. Most failures become
 * SincronizacaoException, while arquivoExiste and buscarNomeArquivo print errors and return false
 * or null.
 */
package sb.core.sync.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import sb.core.bean.SBBeanDAO;
import sb.core.foundation.SBApplication;
import sb.core.foundation.support.UIDGenerator;
import sb.core.sync.AndroidSyncCSVExporterStaff;
import sb.core.sync.AndroidSyncCSVImporterStaff;

import ixvaria.sincronizador.SincronizacaoException;
import ixvaria.sincronizador.SincronizadorStaff;
import ixvaria.synccsv.SyncCSVExporter;
import ixvaria.synccsv.SyncCSVImporter;
import ixvaria.synccsv.SyncConfig;
import ixvaria.synccsv.SyncConfigParser;

public class AndroidFTPSincronizadorStaff implements SincronizadorStaff {

    private static final String TAG = "STAFF";
    
    private Context context;
    private FTPClient ftp;

    public static long sizeLocal = 0;
	public static long sizeRemote = 0;

	private static final long serialVersionUID = 1L;

    /**
     * Every FTP command and reply is echoed to standard output, and connecting gives up after 30
     * seconds.
     */
    public AndroidFTPSincronizadorStaff(Context ctx) {
        context = ctx;
        ftp = new FTPClient();
        ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
        ftp.setConnectTimeout(30000);
    }

    /**
     * Returns at once when already connected, so a second call's credentials are ignored. A
     * missing host, user or password throws IllegalArgumentException rather than
     * SincronizacaoException. A null or non-numeric port fails inside the connect block and
     * surfaces as the generic connection error.
     */
    @Override
    public void abrirConexao(String host, String port, String username, String password) throws SincronizacaoException {

        if (ftp.isConnected()) {
            return;
        }

        if (host == null) {
            throw new IllegalArgumentException("O endere\ufffdo do servidor FTP n\ufffdo foi configurado!");
        } else if (username == null) {
            throw new IllegalArgumentException("O usu\ufffdrio do servidor FTP n\ufffdo foi configurado!");
        } else if (password == null) {
            throw new IllegalArgumentException("A senha do servidor FTP n\ufffdo foi configurado!");
        }

        // Holds the text used by the shared catch below: the invalid-login text after a rejected
        // login, or a connection-failure text if setup after a successful login throws.
        String message = "";

        try {
        	
            ftp.connect(host.trim(), Integer.parseInt(port.trim()));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new SincronizacaoException("N\ufffdo foi possivel conectar ao servidor FTP!");
        } 
        
        // Only a 2xx reply after connecting proceeds to login; anything else disconnects and
        // reports the refusal.
        if (FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
        	
            try {
                if (!ftp.login(username, password)) {
                    message = "N\ufffdo foi possivel conectar ao servidor.\nLogin inv\ufffdlido.";
                    ftp.logout();
                    // Throwing routes the rejected login into the catch that disconnects.
                    throw new IOException();
                } else {
                    message = "Falha na conex\ufffdo!";
                    // Binary mode keeps zip and CSV bytes unchanged in transfer; passive mode has
                    // the client open the data connections.
                    ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
                    ftp.enterLocalPassiveMode();
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    ftp.disconnect();
                } catch (IOException f) {
                }
                throw new SincronizacaoException(message);
            }
        } else {
            try {
                ftp.disconnect();
            } catch (IOException e) {
            }
            throw new SincronizacaoException("O servidor FTP recusou a conex\ufffdo.");
        }
    }

    /**
     * Disconnect errors are ignored, so closing never fails.
     */
    @Override
    public void fecharConexao() {
        try {
            ftp.disconnect();
        } catch (IOException e) {
        }
    }

    @Override
    public void apagarArquivoLocal(String origem) {
        System.out.println(String.format("apagar arquivo local: %s", origem));
        // Deletes from the app's private files directory; the result is ignored, so a missing file
        // is not an error.
        context.deleteFile(origem);
    }

    @Override
    public void apagarArquivoRemoto(String origem, String diretorio) throws SincronizacaoException {

        System.out.println(String.format("apagar arquivo remoto: %s, %s", origem, diretorio));

        try {

            ftp.changeWorkingDirectory(diretorio);

            // Names are compared case-insensitively and only the first match is deleted, using the
            // server's own spelling. No match returns quietly.
            for (FTPFile file : ftp.listFiles()) {
                if (file.getName().toUpperCase().equals(origem.toUpperCase())) {
                    System.out.println(String.format("apagando arquivo remoto %s no diretorio %s!", file.getName(), diretorio));
                    ftp.deleteFile(file.getName());
                    return;
                }
            }

        } catch (IOException e) {
            throw new SincronizacaoException(e);
        }
    }

    /**
     * Listing errors are printed and reported as false.
     */
    @Override
    public boolean arquivoExiste(String origem, String diretorio) {

        try {
            ftp.changeWorkingDirectory(diretorio);
            for (FTPFile file : ftp.listFiles()) {
                Log.d(TAG, String.format("%s == %s ? ", file.getName(), origem));
                if (file.getName().toUpperCase().equals(origem.toUpperCase())) {
                    Log.d(TAG, String.format("arquivo %s existe no diretorio %s!", origem, diretorio));
                    return true;
                }
            }
            Log.d(TAG, String.format("arquivo %s n\ufffdo existe no diretorio %s!", origem, diretorio));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void baixar(String origem, String diretorio) throws SincronizacaoException {

        System.out.println(String.format("baixar: %s, %s", origem, diretorio));

        try {
            FTPFile[] files;

            ftp.changeWorkingDirectory(diretorio);
            files = ftp.listFiles();

            for (FTPFile f : files) {
                if (f.getName().toUpperCase().equals(origem.toUpperCase())) {

                    System.out.println(String.format("baixando arquivo remoto %s do diretorio %s!", origem, diretorio));

                    // The local copy takes the requested name, not the server's spelling. If no
                    // remote file matches, nothing is written and the method returns normally.
                    OutputStream os = context.openFileOutput(origem, Context.MODE_PRIVATE);
                    ftp.retrieveFile(f.getName(), os);
                    os.flush();
                    os.close();

                    return;
                }
            }
        } catch (Exception e) {
            throw new SincronizacaoException(e);
        }
    }

    /**
     * base is a regular expression, upper-cased and matched against upper-cased names. For
     * example, ped.*\.zip becomes PED.*\.ZIP and matches ped123.zip. The first match in listing
     * order is returned, or null when none matches or listing fails.
     */
    @Override
    public String buscarNomeArquivo(String base, String diretorio) {

        System.out.println(String.format("buscando nome arquivo (%s, %s)", base, diretorio));

        try {
            ftp.changeWorkingDirectory(diretorio);

            FTPFile[] files = ftp.listFiles();

            for (FTPFile f : files) {
                if (f.getName().toUpperCase().matches(base.toUpperCase())) {
                    return f.getName();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes destino as a zip holding one entry named after origem, both in the private files
     * directory, copying 2024 bytes at a time.
     */
    @Override
    public void compactar(String origem, String destino) throws SincronizacaoException {

        System.out.println("compactando " + origem + " para " + destino + "...");

        int BUFFER = 2024;
        BufferedInputStream origin = null;
        FileOutputStream dest;
        try {
            dest = context.openFileOutput(destino, Context.MODE_PRIVATE);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

            byte data[] = new byte[BUFFER];
            FileInputStream fi = context.openFileInput(origem);
            origin = new BufferedInputStream(fi, BUFFER);

            ZipEntry entry = new ZipEntry(origem);
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            
            origin.close();
            // Closing the zip stream finishes the entry and writes the archive directory; without
            // it the file is not a readable zip.
            out.close();
            
        } catch (IOException e) {
            e.printStackTrace();
            throw new SincronizacaoException(e);
        }
    }

    /**
     * Extracts the first entry of origem into destino, whatever that entry is named. An archive
     * with no entries makes nextElement throw NoSuchElementException, which is not wrapped in
     * SincronizacaoException.
     */
    @Override
    public void descompactar(String origem, String destino) throws SincronizacaoException {

    	System.out.println("descompactando " + origem + " para " + destino + "...");

    	int BUFFER = 2024;
    	ZipFile zip = null;
    	InputStream is = null;
    	OutputStream os = null;
    	try {
    		File src = new File(context.getFilesDir(), origem);
    		zip = new ZipFile(src);
    		// Only the first entry of the archive is extracted
    		ZipEntry entry = (ZipEntry) zip.entries().nextElement();
    		is = zip.getInputStream(entry);
    		os = context.openFileOutput(destino, Context.MODE_PRIVATE);
    		int count;
    		byte data[] = new byte[BUFFER];
    		while((count = is.read(data, 0, BUFFER)) != -1) {
    			os.write(data, 0, count);
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    		throw new SincronizacaoException(e);
    	} finally{    				
    		// All three resources are closed here even when the copy fails.
    		if(zip !=null) {
    			try {
    				zip.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if(is !=null) {
    			try {
    				is.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if(os !=null) {
    			try {
    				os.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }

    /**
     * Rewrites the file from charset de to para through a temporary copy named origem plus .UTF8,
     * whatever para is. It then deletes the original and renames the copy into its place. For
     * example, pedidos.csv is first written to pedidos.csv.UTF8.
     */
    @Override
    public void converterCharset(String origem, Charset de, Charset para) throws SincronizacaoException {

        System.out.println(String.format("convertendo charset: %s, %s, %s", origem, de, para));

        try {
            FileInputStream fis = context.openFileInput(origem);
            FileOutputStream fos = context.openFileOutput(origem + ".UTF8", Context.MODE_PRIVATE);

            InputStreamReader reader = new InputStreamReader(fis, de);
            OutputStreamWriter writer = new OutputStreamWriter(fos, para);

            char[] buffer = new char[2024];
            int n;

            while ((n = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, n);
            }

            // Both streams are closed before the delete and rename so the converted bytes are
            // flushed to the file first.
            writer.close();
            reader.close();

            context.deleteFile(origem);

            File f1 = new File(context.getFilesDir(), origem + ".UTF8");
            File f2 = new File(context.getFilesDir(), origem);

            f1.renameTo(f2);

        } catch (Exception e) {
            throw new SincronizacaoException(e);
        }
    }

    /**
     * Streams the export straight into the private file arquivo; the stream is closed in finally
     * whether or not the export succeeds.
     */
    @Override
    public void exportarCSV(String arquivo, SyncConfig config) throws SincronizacaoException {

        System.out.println("exportando csv");

        AndroidSyncCSVExporterStaff exporter = new AndroidSyncCSVExporterStaff((SQLiteDatabase) SBApplication.getIocContainer().get("database"));

        SyncCSVExporter s = new SyncCSVExporter(exporter, config);
        OutputStream os = null;

        try {

            os = context.openFileOutput(arquivo, Context.MODE_PRIVATE);
            
            s.exportar(os);
            os.flush();
            
            System.out.println("flush!");
            
        } catch (Exception e) {
            throw new SincronizacaoException(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the CSV into the database, then assigns a uid to every row of each domain class in
     * config. The UPDATE has no WHERE clause and uses the class name as the table name.
     */
    @Override
    public void importarCSV(String origem, SyncConfig config) throws SincronizacaoException {

        System.out.println("importando csv");

        AndroidSyncCSVImporterStaff staff = new AndroidSyncCSVImporterStaff((SQLiteDatabase) SBApplication.getIocContainer().get("database"));

        SyncCSVImporter importer = new SyncCSVImporter(staff, config);

        Reader leitor = null;

        try {

            // No charset is given, so the platform default is used, which on Android is UTF-8;
            // converterCharset can prepare files coming in another encoding.
            leitor = new InputStreamReader(context.openFileInput(origem));
            importer.importar(leitor);

            for (String domainClassName : config.getDomainClassList()) {

                UIDGenerator uidGenerator = new UIDGenerator();
                uidGenerator.setTag(domainClassName);

                SBBeanDAO dao = SBApplication.getEntityDAO(domainClassName);
                // When no DAO is registered yet, the class name is taken from SBApplication's
                // entity map. A missing entry becomes the text null, so class loading fails and
                // the import ends with SincronizacaoException.
                if (dao == null) {
                    // Instantiating the entity class registers its DAO
                    this.getClass().getClassLoader().loadClass(String.valueOf(SBApplication.getEntities().get(domainClassName))).newInstance();
                }

                String[] keys = SBApplication.getEntityDAO(domainClassName).getEntityPrimaryKeys();

                if (keys.length > 0) {
                    List<String> tokens = new ArrayList<String>();
                    for (String key : keys) {
                        // Each token closes the quoted literal of the UPDATE below, appends the
                        // key column's value (or the text null when it is NULL), and reopens the
                        // literal. SQLite thus builds the uid per row from its keys.
                        tokens.add("' || coalesce(" + key + ", 'null') || '");
                    }
                    uidGenerator.setTokens(tokens);
                } else {
                    // Without primary keys the uid is built from the current timestamp and the rowid
                    uidGenerator.setCustomId("' || replace(replace(replace(replace(strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime'), '-', ''), '.', ''), ':', ''), ' ', '')  || ':' || rowid || '");
                }

                // The generated text is placed inside single quotes, which is what the token and
                // custom-id fragments break out of.
                staff.execSingleQuery(String.format("UPDATE " + domainClassName + " SET uid = '%s'", uidGenerator.generate()));
            }

        } catch (Exception e) {
            throw new SincronizacaoException(e);
        } finally {
            if (leitor != null) {
                try {
                    leitor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only resolves the path in the private files directory; the file is neither opened nor
     * created.
     */
    @Override
    public File getFileStream(String filename) {
        return context.getFileStreamPath(filename);
    }

    /**
     * Renames within diretorio; only an IOException from the client is turned into
     * SincronizacaoException.
     */
    @Override
    public void renomearArquivoRemoto(String origem, String destino, String diretorio) throws SincronizacaoException {

        System.out.println(String.format("renomear arquivo remoto: %s, %s", origem, destino, diretorio));

        try {
            ftp.changeWorkingDirectory(diretorio);
            ftp.rename(origem, destino);
        } catch (IOException e) {
            throw new SincronizacaoException(e);
        }
    }

    /**
     * Uploads the private file origem into diretorioDestino under the name arquivoDestino. A
     * missing local file raises FileNotFoundException, which is wrapped as SincronizacaoException.
     */
    @Override
    public void transmitir(String origem, String diretorioDestino, String arquivoDestino) throws SincronizacaoException {

        System.out.println(String.format("transmitir: %s, %s, %s", origem, diretorioDestino, arquivoDestino));

        try {
            context.getFileStreamPath(origem);
            ftp.changeWorkingDirectory(diretorioDestino);
            ftp.storeFile(arquivoDestino, context.openFileInput(origem));
        } catch (Exception e) {
            throw new SincronizacaoException(e);
        }
    }

	/**
	 * The config comes from the company profile as a stream. When it is absent, the
	 * SincronizacaoException thrown inside the try is caught below and wrapped in another one.
	 */
	@Override
	public SyncConfig carregarSyncConfig(String path) throws SincronizacaoException {
		try {
			SyncConfigParser parser = new SyncConfigParser();
			InputStream inputStream = SBApplication.getCompanyProfile().getSync(path);
			if (inputStream == null) {
				throw new SincronizacaoException("Sync config " + path + " n\ufffdo dispon\ufffdvel!");
			}
			SyncConfig cfg = parser.load(inputStream);
			System.out.println("cfg: " + cfg.getSeparator());
			return cfg;
		} catch (Exception e) {
			throw new SincronizacaoException(e);
		}
	}

	/**
	 * Lists filename relative to the current working directory and returns its size only when
	 * exactly one regular file matches. An absent name, a directory or several matches all give
	 * -1.
	 */
	@Override
	public long getRemoteFileSize(String filename) throws SincronizacaoException {
		long size = -1;
		try {
			FTPFile[] files = ftp.listFiles(filename);
			if (files.length == 1 && files[0].isFile()) {
				size = files[0].getSize();
			}
			Log.i(TAG, "File size = " + size);
		} catch (Exception e) {
			throw new SincronizacaoException(e);
		}
		return size;
	}
}
