/*
 * Wraps a native library behind a synchronized singleton that gives Android code certificate, PIN,
 * signing, hashing and encryption calls. The library is loaded once when the class initializes.
 * Most public methods pass their arguments straight to a matching private native method, sometimes
 * filling in an empty device path or a fixed algorithm string. Two pairs of methods do part of the
 * work in Java. The PKCS#7 pair builds and parses CMS enveloped data with Bouncy Castle and asks
 * the native side only to unwrap the content key. The TW pair joins a natively encrypted key
 * string and Des3Util ciphertext with an ampersand.
 */
package com.obrenor.raapi.implement;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.kobjects.base64.Base64;

/**
 * Implement ClientForiKey for Android
 */
public class ClientForAndroid extends ClientForiKey
{ 
	
	/**
	 * Created on the first getInstance call and cleared only by destory; after that, the next
	 * getInstance builds a fresh object.
	 */
	private static ClientForAndroid instance = null; 
	/**
	 * Context from the first getInstance call; setLicense reads the application name from it
	 * through Helper.
	 */
	private Context activity = null;
	
	static {
		try {	
			// Loads the library behind every private native method below, once per class
			// initialization.
			System.loadLibrary("O_All");
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	private ClientForAndroid(Context activity)
    {		
		this.activity = activity;
    }
	
	public static ClientForAndroid getInstance(Context activity)
	{
		// Later calls return the existing object and ignore the Context they pass, so the Context
		// given first is the one kept.
		if (instance == null)
		{
			instance = new ClientForAndroid(activity);
		}
		return instance;
	}
	
	public synchronized int setLicense(String strLicense)
	{
		// The license string is passed to the native side together with the application name, not
		// on its own.
		return CsetLicense(Helper.getAppName(activity), strLicense);
	}


	public synchronized int setSystemDBDir(String str_appPath)
	{
		return CsetSystemDBDir(str_appPath);
	}
	
	public synchronized String getSystemDBDir()
	{
		return CgetSystemDBDir();
	}
	
	public synchronized String getLastErrInfo()
	{
		return CgetLastErrInfo();
	}
		
	public synchronized String[] filterCert(String str_issuer_theme,
            String str_cert_serial_number, String str_cert_theme,
            int i_cert_status, int i_cert_update_remain_days)
	{
		return CfilterCert(str_issuer_theme,str_cert_serial_number,str_cert_theme,i_cert_status,i_cert_update_remain_days);
	}
		
	public synchronized int certExpireRemind(String str_cert_id)
	{
		return CcertExpireRemind(str_cert_id);
	}
		
	public synchronized String getCertNickName(String str_cert_id)
	{
		return CgetCertNickName(str_cert_id);
	}
	
	public synchronized String getCertSubject(String str_cert_id)
	{
		return CgetCertSubject(str_cert_id);		
	}
	
	public synchronized String getCertSerialNumber(String str_cert_id)
	{
		return CgetCertSerialNumber(str_cert_id);		
	}

	public synchronized CertInfo getCertAttribute(String str_cert_id)
	{
		return CgetCertAttribute(str_cert_id);		
	}
	
	public synchronized String getCertBuf(String str_cert_id)
	{
		return CgetCertBuf(str_cert_id);		
	}
	
	public synchronized String signMessage(String str_sign_in,String str_cert_id,String str_sign_alg,int i_sign_form)
	{
		return CsignMessage(str_sign_in,str_cert_id,str_sign_alg,i_sign_form);		
	}

	public synchronized String signMessageBYTEWithLength(byte[] str_sign_in, int i_sign_in_len, String str_cert_id,String str_hash_alg, int i_sign_form)
	{
		return CsignMessageBYTEWithLength(str_sign_in, i_sign_in_len, str_cert_id, str_hash_alg, i_sign_form);
	}
	
	public synchronized String signMessageBYTE(byte[] str_sign_in,String str_cert_id,String str_hash_alg,int i_sign_form)
	{
		return CsignMessageBYTE(str_sign_in, str_cert_id, str_hash_alg, i_sign_form);		
	}
	
	public synchronized int verifyMessage(String str_sign_in,String str_sign_out,String str_cert_id,String str_hash_alg,int i_sign_form)
	{
		return CverifyMessage(str_sign_in,str_sign_out,str_cert_id,str_hash_alg,i_sign_form);		
	}
			
	public synchronized String encryptMessage(String str_msg_in,String str_cert_id)
	{
		// The algorithm is fixed to "RSA". The TW envelope methods call the same native with an
		// empty algorithm string instead.
		return CencryptMessage(str_msg_in,"RSA",str_cert_id);	
	}
		
	public synchronized String decryptMessage(String str_msg_in,String str_cert_id)
	{
		return CdecryptMessage(str_msg_in,"RSA",str_cert_id);		
	}
	
	public synchronized String encryptMessageWithP7EnvelopedData(String str_msg_in,String str_cert_id)
	{
		// The recipient certificate comes from the native store as Base64 text. An empty or null
		// result returns null before any cryptography runs.
		String certBuf = getCertBuf(str_cert_id);
		if (TextUtils.isEmpty(certBuf)) {
			return null;
		}
		String EncedContent = null;

		//RSA     aes128-CBC
		String algorithm = CMSEnvelopedDataGenerator.AES128_CBC;


		try {
			// Plaintext is encoded as GBK, and decryptMessageWithP7EnvelopedData decodes with GBK,
			// so text survives the round trip only within that charset.
			byte[] PlainData = str_msg_in.getBytes("GBK");

			CertificateFactory cf = CertificateFactory
					.getInstance("X.509");

			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(Base64
							.decode(certBuf)));

			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();

			// Adds a single key-transport recipient whose public key will wrap the content key.
			gen.addKeyTransRecipient(cert);
			// Bouncy Castle generates an AES-128 content key, encrypts the bytes under it in CBC
			// mode and wraps the key for the recipient, using the provider registered as "BC".
			CMSEnvelopedData envData = gen.generate(
					new CMSProcessableByteArray(PlainData), algorithm, "BC");

			// The whole ContentInfo is DER-encoded and then Base64-encoded, which is the form
			// decryptMessageWithP7EnvelopedData decodes.
			byte[] pkcs7envelopedData = envData.getContentInfo().getEncoded(
					"DER");

			 EncedContent = new String(Base64.encode(pkcs7envelopedData));

		} catch(Exception e){
			e.printStackTrace();
		}

		// Null when any step in the try block threw, since the exception is only printed.
		return EncedContent;
	}

	public synchronized  String decryptMessageWithP7EnvelopedData(String str_msg_in,String str_cert_id)
	{

		// Expects Base64 of a DER ContentInfo such as encryptMessageWithP7EnvelopedData returns.
		byte[] pkcs7envelopedData = Base64.decode(str_msg_in);

		CMSEnvelopedData ced = null;
		try {
			ced = new CMSEnvelopedData(pkcs7envelopedData);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Treats the ContentInfo content as the EnvelopedData sequence, takes its element at index
		// 1 as the recipientInfos set, and takes that set's first member as the recipient. This
		// layout holds when no originatorInfo sits between version and recipientInfos, as with the
		// single-recipient output above. Any further recipients are never looked at.
		DERSequence recipientInfoSequence = (DERSequence)((DERSet)((DERSequence)((DERSequence)ced.getContentInfo()
				.getContent()
				.getDERObject().toASN1Object())).getObjectAt(1)).getObjectAt(0).getDERObject();

		KeyTransRecipientInfo krt = new KeyTransRecipientInfo(recipientInfoSequence);


		// These octets are the content key as wrapped with the recipient's public key.
		byte[] encKey = krt.getEncryptedKey().getOctets();

		String b64encKey = new String(Base64.encode(encKey));

		// The native side unwraps the key for str_cert_id. Its result must be Base64, because the
		// next step decodes it into the raw AES key.
		String decKey = CdecryptMessageWithP7EnvelopedData(b64encKey, str_cert_id);

		Log.d("o_all", "java b64encKey is "+ b64encKey);

		byte[] key = Base64.decode(decKey);

		// Ciphertext of the message, read from encryptedContentInfo.
		byte[] encMsg = EnvelopedData.getInstance(ced.getContentInfo().getContent()).
				getEncryptedContentInfo().getEncryptedContent().getOctets();

		// The algorithm parameters are read as an octet string and used as the IV, matching the
		// CBC parameters the generator writes.
		byte[] iv = ASN1OctetString.getInstance(EnvelopedData.getInstance(ced.getContentInfo().getContent()).
				getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameters()).getOctets();

		EnvelopedData.getInstance(ced.getContentInfo().getContent()).
				getEncryptedContentInfo().getContentEncryptionAlgorithm().getObjectId();

		String msg = null;
		try {
			// Decrypted bytes are read back as GBK. On failure the exception is printed and null
			// is returned.
			byte[] decMsg = Des3Util.aesDecodeCBC(key, iv, encMsg);
			msg = new String(decMsg, "GBK");
		}catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}

	public synchronized  String encryptMessageWithTWEnvelopedData(String str_msg_in,String str_cert_id) {
		String szRet = null;
		// do-while(false) serves as a breakable block: each continue jumps to the false condition
		// and leaves the loop, so any failed step returns null.
		do {
			// The same key string is turned into a Key for the message and encrypted natively, so
			// the receiver can rebuild the identical Key from it.
			String strKey = Des3Util.getStrKey();
			if(TextUtils.isEmpty(strKey)) {
				continue;
			}
			Key key = Des3Util.getKey(strKey);
			if (key == null) {
				continue;
			}
			// The algorithm argument is empty here, unlike the "RSA" that encryptMessage passes to
			// the same native.
			String enKey = CencryptMessage(strKey, "", str_cert_id);
			if(TextUtils.isEmpty(enKey)) {
				continue;
			}
			String edData = Des3Util.symmetricEncry(key, str_msg_in);
			if (edData == null) {
				continue;
			}

			// The format is enKey&edData. The decrypt side splits on "&" and needs exactly two
			// parts, so an ampersand inside either half makes the result unreadable.
			szRet = enKey + "&" + edData;
		} while (false);

		return szRet;
	}

	public synchronized  String decryptMessageWithTWEnvelopedData(String str_msg_in,String str_cert_id) {
		String szRet = null;
		do{
			// String.split drops trailing empty strings, so input "abc&" gives one part and is
			// rejected by the length check, as is input with no "&".
			String[] strs = str_msg_in.split("&");
			if(strs == null || strs.length != 2) {
				continue;
			}

			String enkey = strs[0];
			String edData = strs[1];

			// Recovers the plain key string, which getKey turns into the same Key the encrypting
			// side used.
			String strKey = CdecryptMessage(enkey, "", str_cert_id);
			if(TextUtils.isEmpty(strKey)) {
				continue;
			}

			Key key = Des3Util.getKey(strKey);
			if (key == null) {
				continue;
			}

			szRet = Des3Util.symmetricDecry(key, edData);
		} while (false);

		return szRet;
	}
	

	public synchronized String genCSR(String str_name, String str_email, String str_department,
            String str_unit, int i_prikey_len, String str_prikey_type)
	{
		// Passes an empty device path and strips every "\r\n" pair from the result, so a
		// multi-line result comes back as one line; lone "\n" characters stay.
		return CgenCSR("", str_name, str_email, str_department, str_unit, i_prikey_len, str_prikey_type).replaceAll("\r\n", "");
	}

	public synchronized String genCSRWithCertID(String str_name, String str_email, String str_department,
                                       String str_unit, String str_cert_id)
	{
		return CgenCSRWithCertID("", str_name, str_email, str_department, str_unit, str_cert_id);
	}
	
	public synchronized String enumKey()
	{
		return CenumKey();
	}
	
	public synchronized int enumKeyPair()
	{
		return CenumKeyPair();
	}

	public synchronized int importCert(String str_cert)
	{
		// The empty string fills the device-path argument, as in the other methods that pass "".
		return CimportCert("", str_cert); 
	}

	public synchronized int importCertWithNickname(String str_cert, String nickName) {
		return CimportCertWithNickname("", str_cert, nickName);
	}

	public synchronized int verifyUserPIN(String str_pwd)
	{
		return CverifyPIN("", str_pwd, 1);
	}

	public synchronized int changeUserPIN(String str_pwd_ori, String str_pwd_new)
	{
		return CchangePIN("", str_pwd_ori, str_pwd_new);
	}

	public synchronized int setAdminPIN(String str_pwd_ori, String str_pwd_new)
	{
		// Goes through CSetPIN, which takes no device path, rather than CchangePIN as
		// changeUserPIN does.
		return CSetPIN(str_pwd_ori, str_pwd_new, 0);
	}

	public synchronized int initUserPIN(String str_pin_so, String str_pin_usr)
	{
		return CInitPIN(str_pin_so, str_pin_usr);
	}

	public synchronized int deleteCertBySerialNumber(String str_cert_serial_number)
	{
		return CdeleteCertBySerialNumber(str_cert_serial_number);
	}

	public synchronized int deleteCertByNickname(String str_cert_nickname)
	{
		return CdeleteCertByNickname(str_cert_nickname);
	}

	public synchronized int importDEPrivateKey(int keypair_id, String digital_envelope_asn1_b64, int seckey_mech, String seckey_iv_b64, String enc_private_key_b64)
	{
		return CimportDEPrivateKey(keypair_id, digital_envelope_asn1_b64, seckey_mech, seckey_iv_b64, enc_private_key_b64);
	}

	public synchronized int fileCrypt(String path, int mode) {
		return CfileCrypt(path, mode);
	}

	public synchronized String isRemovableDevice() {
		// Asks about the device with an empty path and returns the native answer unchanged as a
		// string.
		return CisRemovableDevice("");
	}

	public synchronized int connect(String username, String password)
	{
		return 0;

	}

	public synchronized void destory()
	{
		// Drops only the static reference. The native library stays loaded, and the next
		// getInstance creates a new object with the Context it is given.
		instance = null;
	}

	public synchronized String sm3hash(String path) {
		return CSM3Hash(path);
	}

	public synchronized byte[] sm4_enc_ecb(byte[] key, byte[] input) {
		// SM4 in ECB mode runs entirely in the native library; decryption goes through the
		// matching native below.
		return Csm4_enc_ecb(key, input);
	}

	public synchronized byte[] sm4_dec_ecb(byte[] key, byte[] input) {
		return Csm4_dec_ecb(key, input);
	}

	public synchronized byte[] getSM4Key() {
		// Served by Helper, not by the native library, unlike the other SM-series calls here.
		return Helper.getsm4key();
	}

	/**
	 * 导入符合SM2规范、PKCS#12格式标准的个人密钥保护信息、证书文件，使其存放于SM2密码模块中，同时具有密码保护的功能
	 * @param path pfx证书绝对路径
	 * @param pwd pfx解密密码
	 */
	public synchronized int importPfxCert(String path, String pwd) {
		return CimportPfxCert(path, pwd);
	}

	
	/**
	 * These natives are resolved from the library loaded in the static block. Each one's only Java
	 * caller is its public wrapper, except CencryptMessage and CdecryptMessage, which also serve
	 * the TW envelope pair.
	 */
	private native int CsetLicense(String appName, String license);
	private native int CcertExpireRemind(String str_cert_id);
	private native String CgetCertBuf(String str_cert_id);
	private native int CimportCert(String str_device_path, String str_cert);
	private native String CgetCertNickName(String str_cert_id);
	private native CertInfo CgetCertAttribute(String str_cert_id);
	private native String CgetSystemDBDir();
	private native String CgetLastErrInfo();
	private native int CsetSystemDBDir(String str_appPath);
	private native String[] CfilterCert(String str_issuer_theme,
            String str_cert_serial_number, String str_cert_theme,
            int i_cert_status, int i_cert_update_remain_days);
	private native String CgetCertSubject(String str_cert_id);
	private native String CgetCertSerialNumber(String str_cert_id);
	private native String CsignMessage(String str_sign_in,String str_cert_id,String str_sign_alg,int i_sign_form);
	private native String CsignMessageBYTEWithLength(byte[] str_sign_in, int i_sign_in_len, String str_cert_id,String str_hash_alg, int i_sign_form);
	private native String CsignMessageBYTE(byte[] str_sign_in,String str_cert_id,String str_hash_alg,int i_sign_form);
	private native int CverifyMessage(String str_sign_in,String str_sign_out,String str_cert_id,String str_hash_alg,int i_sign_form);
	private native String CencryptMessage(String str_msg_in,String str_alg,String str_cert_id);
	private native String CdecryptMessage(String str_msg_in,String str_alg,String str_cert_id);
	private native String CdecryptMessageWithP7EnvelopedData(String str_msg_in,String str_cert_id);
	private native String CgenCSR(String str_device_path,String str_name,String str_email,String str_department,String str_unit,int i_prikey_len,String str_prikey_type);
	private native String CgenCSRWithCertID(String str_device_path,String str_name,String str_email,String str_department,String str_unit,String str_cert_id);
	private native String CenumKey();
	private native int CenumKeyPair();
	private native int CimportCertWithNickname(String devPath, String str_cert, String nickName);

	private native int CverifyPIN(String devicepath, String pwd, int usertype);

	private native int CSetPIN(String pwdOri, String pwdNew, int pinType);

	private native int CchangePIN(String devicepath, String pwdOri, String pwdNew);

	private native int CdeleteCertBySerialNumber(String cert_serial_number);

	private native int CdeleteCertByNickname(String cert_nickname);

	private native int CInitPIN(String pinSo,String pinUsr);

	private native int CimportDEPrivateKey(int keypair_id, String digital_envelope_asn1_b64, int seckey_mech, String seckey_iv_b64, String enc_private_key_b64);

	private native int CfileCrypt(String path, int mode);

	private native String CisRemovableDevice(String devicePath);

	private native String CSM3Hash(String path);

	private native byte[] Csm4_enc_ecb(byte[] key, byte[] input);

	private native byte[] Csm4_dec_ecb(byte[] key, byte[] input);

	private native int CimportPfxCert(String path, String pwd);
	

}
