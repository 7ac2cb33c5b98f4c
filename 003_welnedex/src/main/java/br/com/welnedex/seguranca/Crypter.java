/*
 * Encrypts and decrypts text, streams and files with a TripleDES cipher keyed by generateKey from
 * the static key array, and computes MD5 and SHA digests shown as Base64 or hex. Most path-based
 * methods open the file, get that key and pass the stream to a keyed worker, which wraps it in a
 * CipherInputStream or CipherOutputStream. Ciphertext is stored as raw bytes in files or as MIME
 * Base64 text, and decriptarArquivo decrypts a Base64 tail on each line. Checked exceptions are
 * logged with printStackTrace, so callers get null, empty or partial results instead. The static
 * key and logger are the only shared state.
 */
package br.com.welnedex.seguranca;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class Crypter {

	/**
	 * Transformation name passed to every Cipher.getInstance call and used as the key's algorithm
	 * name. No mode or padding is given, so the provider's defaults apply. Encryptors and
	 * decryptors here match only because they all use this same string.
	 */
	private static final String TRIPLE_DES = "TripleDES" ;

	private static final int VALOR_4 = 4;

	private static final int VALOR_0X_F = 0xf;

	/**
	 * Chunk size for the copy loop in encrypt(SecretKey, InputStream, OutputStream). It bounds a
	 * single read, not the total amount of data.
	 */
	private static final int VALOR_1024 = 1024;

	/**
	 * Every catch in the class logs the exception message followed by the frames from
	 * printStackTrace, one per line.
	 */
	private static Logger logger = Logger.getLogger(Crypter.class);

	// Chave TripleDES de 24 bytes
	private static byte[] key = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Encodes s with the named charset through Charset.encode, which substitutes the charset's
	 * replacement byte for unmappable characters instead of throwing. With "US-ASCII", an accented
	 * letter becomes a replacement byte rather than an error. An unknown charset name throws from
	 * Charset.forName and is not caught here.
	 */
	public byte[] StringToByte(String s, String charSetName) {
		Charset cs = Charset.forName(charSetName); 
		ByteBuffer bb  = cs.encode(s);
		return bb.array();
	}

	/**
	 * Feeds the US-ASCII bytes of strTexto to calculaHash and Base64-encodes the MD5 result. A
	 * 16-byte digest gives 24 characters, below the MIME encoder's 76-character line length, so no
	 * line break is inserted.
	 */
	public String calculaHashFormatado(String strTexto) {

		byte[] hash = calculaHash(StringToByte(strTexto, "US-ASCII"));
		return Base64.getMimeEncoder().encodeToString(hash);

	}

	/**
	 * Same path as calculaHashFormatado but through calculaHashSHA; a 20-byte SHA-1 digest encodes
	 * to 28 characters.
	 */
	public String calculaHashFormatadoSHA(String strTexto) {

		byte[] hash = calculaHashSHA(StringToByte(strTexto, "US-ASCII"));
		return Base64.getMimeEncoder().encodeToString(hash);

	}

	/**
	 * Returns the 16-byte MD5 digest of arrBytes, or null after logging if the MD5 algorithm is
	 * unavailable.
	 */
	public byte[] calculaHash(byte[] arrBytes) {

		byte[] hashMd5 = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			hashMd5 = md.digest(arrBytes);
		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}

		return hashMd5;

	}

	/**
	 * "SHA" is the standard alias for SHA-1, so the result is 20 bytes. It is null when the
	 * algorithm cannot be found.
	 */
	public byte[] calculaHashSHA(byte[] arrBytes) {

		byte[] hashSHA = null;

		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA");
			hashSHA = md.digest(arrBytes);
		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}

		return hashSHA;
	}

	/**
	 * Wraps the static key array in a new SecretKeySpec on each call, so every method that calls
	 * it uses the same key. Nothing in the body throws the declared NoSuchAlgorithmException, yet
	 * callers still catch it.
	 */
	public static SecretKey generateKey() throws NoSuchAlgorithmException {

		/* método que gera uma senha secreta através do algoritmo TripleDES */
		return new SecretKeySpec(key, TRIPLE_DES);

	}

	/**
	 * Copies in through the cipher into out in 1024-byte chunks until read returns -1. The in
	 * stream is left open for the caller, while out is closed along with the cipher stream.
	 */
	public void encrypt(SecretKey key, InputStream in, OutputStream out) {

		try {
			/* Encriptador TripeDES */
			Cipher ecipher = Cipher.getInstance(TRIPLE_DES);

			// Inicializar o encriptador
			ecipher.init(Cipher.ENCRYPT_MODE, key);

			// Bytes encriptados vão ser escritos no buffer cifrado
			CipherOutputStream cos = new CipherOutputStream(out, ecipher);

			// Lê buffer não encriptado e escreve no buffer encriptado

			byte[] buffer = new byte[VALOR_1024];
			int lido = 0;
			while(true) {
				lido = in.read(buffer);
				if ( lido == -1) {
					break;
				}
				// Only lido bytes are written because the last read usually fills the buffer only
				// partly; writing the whole buffer would encrypt stale bytes left from the
				// previous chunk.
				cos.write(buffer, 0, lido);
			}
			cos.flush();
			// Closing the CipherOutputStream finishes the cipher and writes the last padded block,
			// which flush alone leaves unwritten. It also closes out.
			cos.close();

		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (NoSuchPaddingException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (InvalidKeyException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IOException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Encrypts the bytes of texto in the platform default charset and closes out when done, so the
	 * caller's stream cannot be written afterwards. Both encriptar and encriptarFile reach the
	 * cipher through here.
	 */
	public void encrypt(SecretKey key, String texto, OutputStream out) {

		try {
			/* Encriptador TripeDES */
			Cipher ecipher = Cipher.getInstance(TRIPLE_DES);

			// Inicializar o encriptador
			ecipher.init(Cipher.ENCRYPT_MODE, key);

			// Bytes encriptados vão ser escritos no buffer cifrado
			CipherOutputStream cos = new CipherOutputStream(out, ecipher);

			// Escreve o texto no buffer encriptado
			cos.write(texto.getBytes());

			cos.flush();
			cos.close();

		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (NoSuchPaddingException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (InvalidKeyException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IOException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Encrypts texto in one doFinal call and returns the ciphertext as MIME Base64, or null after
	 * any cipher failure. Ciphertext longer than 57 bytes is split into 76-character lines
	 * separated by CRLF, and the MIME decoder in decryptString64 skips those line breaks.
	 */
	public String encryptString64(SecretKey key, String texto) {
		String retorno = null;
		try {
			/* Encriptador TripeDES */
			Cipher ecipher = Cipher.getInstance(TRIPLE_DES);
			// Inicializar o encriptador
			ecipher.init(Cipher.ENCRYPT_MODE, key);

			retorno = Base64.getMimeEncoder().encodeToString(ecipher.doFinal(texto.getBytes()));
		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (NoSuchPaddingException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (InvalidKeyException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IllegalBlockSizeException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (BadPaddingException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		return retorno;
	}

	/**
	 * Inverse of encryptString64: it MIME-decodes texto, decrypts it and builds the string in the
	 * platform default charset. It returns null when the Base64 is invalid
	 * (IllegalArgumentException), the padding does not match or the cipher cannot be built.
	 */
	public String decryptString64(SecretKey key, String texto) {
		String descriptografado = null;

		try {
			/* Encriptador TripeDES */
			Cipher ecipher = Cipher.getInstance(TRIPLE_DES);
			// Inicializar o desencriptador
			ecipher.init(Cipher.DECRYPT_MODE, key);

			descriptografado = new String(ecipher.doFinal(Base64.getMimeDecoder().decode(texto)));

		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (NoSuchPaddingException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (InvalidKeyException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IllegalBlockSizeException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (BadPaddingException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IllegalArgumentException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}

		return descriptografado;
	}

	/**
	 * Reads the whole file as Base64 text, decrypts it with decryptString64 and returns the
	 * plaintext as an in-memory stream. It returns null if reading or decryption fails, and the
	 * file is closed before returning.
	 */
	public InputStream decryptInputStream64(SecretKey key, File arquivo) {

		StringBuilder texto = new StringBuilder();
		InputStream is = null;
		ByteArrayInputStream bais = null;

		try {
			is = new FileInputStream(arquivo);
			// The buffer is sized from available(), which for a file is normally the remaining
			// length. The loop keeps reading in case a single read returns fewer bytes.
			byte[] buffer = new byte[is.available()];
			int lido = 0;
			while( true) {
				lido = is.read(buffer);
				// buffer vazio (arquivo vazio) devolve 0 e nunca -1
				if (lido <= 0) {
					break;
				}
				// Each chunk is decoded with the platform default charset. Base64 text is ASCII,
				// so a chunk boundary never splits a character.
				texto.append(new String(buffer, 0, lido));
			}

			String descriptografado = this.decryptString64(key, texto.toString());
			if (descriptografado != null) {
				bais = new ByteArrayInputStream(descriptografado.getBytes());
			}

		}
		catch (FileNotFoundException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IOException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (IOException e) {
				logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
			}
		}

		return bais;
	}

	/**
	 * Returns a stream that decrypts lazily: each read pulls ciphertext from the FileInputStream
	 * through the CipherInputStream. It returns null if the file does not exist or the cipher
	 * cannot be set up. Closing the returned stream also closes the file, and that close is the
	 * caller's job.
	 */
	public InputStream decrypt(SecretKey key, String arquivo) {

		InputStream fis = null, isr = null;
		CipherInputStream cis = null;
		Cipher dcipher;

		File f = new File(arquivo);

		try {
			if (f.exists()) {
				fis = new FileInputStream(f);

				/* Encriptador TripeDES */
				dcipher = Cipher.getInstance(TRIPLE_DES);

				// Inicializar o desencriptador
				dcipher.init(Cipher.DECRYPT_MODE, key);

				// Bytes desencriptados vão ser lidos do buffer encriptado
				cis = new CipherInputStream(fis, dcipher);

				isr = new BufferedInputStream(cis);

			}

		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (NoSuchPaddingException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (InvalidKeyException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IOException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}

		return isr;
	}

	/**
	 * Decrypts in line by line with the platform default charset and appends "\n" after every
	 * line. As a result, "\r\n" endings become "\n" and any non-empty result ends with a newline.
	 * Closing the reader chain also closes in. On an IOException, the text gathered so far is
	 * returned.
	 */
	public String decrypt(SecretKey key, InputStream in) {

		StringBuilder retorno = new StringBuilder();
		String linha = "";
		Cipher dcipher;

		try {

			/* Encriptador TripeDES */
			dcipher = Cipher.getInstance(TRIPLE_DES);

			// Inicializar o desencriptador
			dcipher.init(Cipher.DECRYPT_MODE, key);

			// Bytes desencriptados vão ser lidos do buffer encriptado
			CipherInputStream cis = new CipherInputStream(in, dcipher);

			InputStreamReader isr = new InputStreamReader(cis);

			BufferedReader buffer = new BufferedReader(isr);

			while ((linha = buffer.readLine()) != null) {
				retorno.append(linha);
				retorno.append("\n");
			}

			buffer.close();
			isr.close();
			cis.close();

		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (NoSuchPaddingException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (InvalidKeyException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IOException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}

		return retorno.toString();
	}

	/**
	 * Builds Properties from decrypted text by splitting each line at the first '=' only. For
	 * example, "url=a=b" gives key "url" and value "a=b", "flag" gives key "flag" with value "",
	 * and an empty line stores an empty key. Unlike Properties.load, no trimming, comments or
	 * escapes are handled. On failure, the entries read so far are returned.
	 */
	public Properties decryptPropeties(SecretKey key, InputStream in) {

		Properties props = new Properties();

		String linha = "";
		Cipher dcipher;

		try {

			/* Encriptador TripeDES */
			dcipher = Cipher.getInstance(TRIPLE_DES);

			// Inicializar o desencriptador
			dcipher.init(Cipher.DECRYPT_MODE, key);

			// Bytes desencriptados vão ser lidos do buffer encriptado
			CipherInputStream cis = new CipherInputStream(in, dcipher);

			InputStreamReader isr = new InputStreamReader(cis);

			BufferedReader buffer = new BufferedReader(isr);

			while ((linha = buffer.readLine()) != null) {

				String[] linhaTemp = linha.split("=", 2);

				String value = "";
				if (linhaTemp.length > 1) {
					value = linhaTemp[1];
				}

				props.setProperty(linhaTemp[0], value);
			}

			buffer.close();
			isr.close();
			cis.close();

		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (NoSuchPaddingException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (InvalidKeyException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IOException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}

		return props;
	}

	/**
	 * Decrypts the file at arquivo with the static key into text through decrypt(SecretKey,
	 * InputStream), and returns "" for a missing file. That decrypt already closes fis through its
	 * reader chain, so the close in finally is a repeated close, which FileInputStream ignores.
	 */
	public String decriptar(String arquivo) throws IOException {
		final String retorno = "";

		File f = new File(arquivo);

		if (f.exists()) {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(f);

				return this.decrypt(generateKey(), fis);
			}
			catch (FileNotFoundException e) {
				logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
			}
			catch (NoSuchAlgorithmException e) {
				logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
			}
			finally {
				if (fis != null) {
					fis.close();
				}

				if (f != null) {
					f = null;
				}
			}
		}
		return retorno;
	}

	/**
	 * Rebuilds a text file whose lines may carry "prefix- value". The part after "- " goes to the
	 * static decrypt, so values that are not ciphertext pass through unchanged. Lines without the
	 * separator are kept only if they are empty; all other such lines are dropped.
	 */
	public String decriptarArquivo(String arquivo) {
		String retorno = "";
		StringBuilder sb = new StringBuilder();

		File f = new File(arquivo);

		if (f.exists()) {
			BufferedReader leitor = null;
			try {
				FileReader reader = new FileReader(f);
				leitor = new BufferedReader(reader);

				while ((retorno = leitor.readLine()) != null) {
					if (retorno.contains("- ")) {
						String[] novoRetorno = retorno.split("- ");
						// split drops trailing empty strings, so "name- " yields one element and
						// is written back as "name" without its separator. A line like "a- b- c"
						// yields three parts, and only the first two are used.
						if (novoRetorno.length > 1) {
							sb.append(novoRetorno[0]+"- "+this.decrypt(novoRetorno[1]));
							sb.append("\n");
						}
						else {
							sb.append(novoRetorno[0]);
							sb.append("\n");
						}
					}
					else if (retorno.isEmpty()) {
						sb.append(retorno);
						sb.append("\n");
					}

				}
			}
			catch (FileNotFoundException e) {
				logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
			}
			catch (IOException e) {
				logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
			}
			finally {
				if (leitor != null) {
					try {
						leitor.close();
						leitor = null;
					}
					catch (IOException e) {
						logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Decrypts MIME Base64 text with the static key and reads the result as UTF-8. Any failure,
	 * including text that is not Base64 or not valid ciphertext, returns the input itself, which
	 * is how decriptarArquivo passes plain values through.
	 */
	public static String decrypt(String retorno) {
		Cipher dcipher;
		String linha = "";
		try {

			/* Encriptador TripeDES */
			dcipher = Cipher.getInstance(TRIPLE_DES);

			// Inicializar o desencriptador
			dcipher.init(Cipher.DECRYPT_MODE, generateKey());

			linha = new String(dcipher.doFinal(Base64.getMimeDecoder().decode(retorno)), "UTF-8");

		}
		catch (NoSuchAlgorithmException e) {
			linha = retorno;
		}
		catch (NoSuchPaddingException e) {
			linha = retorno;
		}
		catch (InvalidKeyException e) {
			linha = retorno;
		}
		catch (UnsupportedEncodingException e) {
			linha = retorno;
		}
		catch (IllegalBlockSizeException e) {
			linha = retorno;
		}
		catch (BadPaddingException e) {
			linha = retorno;
		}
		catch (IllegalArgumentException e) {
			linha = retorno;
		}

		return linha;

	}

	/**
	 * Like decriptar, but returns the result of decryptPropeties; a missing file gives an empty
	 * Properties instead of an error.
	 */
	public Properties decriptarProperties(String arquivo) throws IOException {
		Properties p = new Properties();
		File f = new File(arquivo);
		if (f.exists()) {

			FileInputStream fis = null;

			try {
				fis = new FileInputStream(f);

				return this.decryptPropeties(generateKey(), fis);
			}
			catch (FileNotFoundException e) {
				logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
			}
			catch (NoSuchAlgorithmException e) {
				logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
			}
			finally {
				if (fis != null) {
					fis.close();
					fis = null;
				}

				if (f != null) {
					f = null;
				}
			}

		}

		return p;
	}

	/**
	 * Overwrites the file at caminho with the encryption of texto under the static key, discarding
	 * the older content.
	 */
	public void encriptar(String caminho, String texto) {
		File f = new File(caminho);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			this.encrypt(generateKey(), texto, fos);

		}
		catch (FileNotFoundException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
					fos = null;
				}
				catch (IOException e) {
					logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
				}
			}
		}
	}

	public void encriptarFile(String caminho, String texto) {
		File f = new File(caminho);
		FileOutputStream fos = null;
		try {
			// cada chamada reescreve o arquivo inteiro: blocos cifrados com padding separado nao se decifram juntos
			String anterior = f.exists() ? this.decriptar(caminho) : "";
			fos = new FileOutputStream(f);
			// decriptar ends each line with "\n" and only the new text is trimmed. So a file
			// holding "a" plus a call with " b " becomes "a\nb", and a later call with "c" gives
			// "a\nb\nc".
			this.encrypt(generateKey(), anterior + texto.trim(), fos);
		}
		catch (IOException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
					fos.flush();
					fos = null;
				}
				catch (IOException e) {
					logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
				}
			}
		}

	}

	/**
	 * Writes texto unencrypted in the platform default charset, replacing any existing file.
	 */
	public void createFile(String caminho, String texto) {
		File f = new File(caminho);
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(f);
			fos.write(texto.getBytes());
		}
		catch (FileNotFoundException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		catch (IOException e) {
			logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
		}
		finally {
			if (fos != null) {
				try {

					fos.close();
					fos.flush();

					fos = null;
				}
				catch (IOException e) {
					logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
				}
			}
			if (f != null) {
				f = null;
			}
		}

	}

	/**
	 * Reads a plain text file line by line, putting "\n" after each line, and returns "" when the
	 * file is missing.
	 */
	public String readFile(String arquivo) {
		StringBuilder retorno = new StringBuilder();
		String linha = "";

		File f = new File(arquivo);

		if (f.exists()) {

			try {

				FileInputStream fis = new FileInputStream(f);

				InputStreamReader isr = new InputStreamReader(fis);

				BufferedReader buffer = new BufferedReader(isr);

				while ((linha = buffer.readLine()) != null) {
					retorno.append(linha);
					retorno.append("\n");
				}

				buffer.close();
				isr.close();
				fis.close();
			}
			catch (FileNotFoundException e) {
				logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
			}
			catch (IOException e) {
				logger.error(e.getMessage() + printStackTrace(e.getStackTrace()));
			}
		}

		return retorno.toString();
	}

	/**
	 * Maps one byte to two uppercase hex digits. Because bits is sign-extended to an int before
	 * the shift, the mask after >>> is needed. For (byte)0xA7, bits >>> 4 is 0x0FFFFFFA and
	 * masking gives 0xA, while bits & 0xF gives 7, so the result is "A7".
	 */
	public static String toHexa(byte bits) {
		char hexas[] = "0123456789ABCDEF".toCharArray();
		int lo = bits & VALOR_0X_F;
		int hi = (bits >>> VALOR_4) & VALOR_0X_F;
		return String.valueOf(hexas[hi]) + String.valueOf(hexas[lo]);
	}

	/**
	 * Concatenates toHexa for each byte, giving two characters per byte. For example, {0x0F,
	 * (byte)0xA7} gives "0FA7", and an empty array gives "".
	 */
	public static String convertToHexa(byte [] cripto) {
		StringBuffer buffer = new StringBuffer();
		int length = cripto.length;
		for(int i = 0; i < length; i++) {
			buffer.append(toHexa(cripto[i]));
		}
		return buffer.toString();
	}

	/**
	 * Joins the frames' toString forms with a newline after each, including the last. The catch
	 * blocks append this directly after the exception message.
	 */
	public static String printStackTrace(StackTraceElement[] stackTraceElements){
		StringBuilder trace = new StringBuilder();

		for(int i=0;i<stackTraceElements.length;i++){

			trace.append(stackTraceElements[i].toString()) ;
			trace.append("\n") ;

		}

		return trace.toString();

	}

}
