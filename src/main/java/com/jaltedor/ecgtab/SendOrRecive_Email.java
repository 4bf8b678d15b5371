/*
 * Sends files or text as mail over SMTP and reads a POP3 inbox, where it either saves the
 * attachments of one chosen message or records the subject fields of new messages in a database.
 * The constructor adds the mail domain to the mailbox user and, for receiving, creates the
 * attachment directory. senadEmail splits its input into subject/content pairs, builds each
 * message through fillEmailMessage (which calls setToAddress) and sends them all over one
 * connection. reciveMail fetches UIDs and envelopes, then either passes the matching message to
 * saveAttchMent, which writes parts through saveFile after isInEmailDir checks the target path, or
 * parses the subject into a row keyed by UID.
 */
package com.jaltedor.ecgtab;

import android.content.ContentValues;

import com.sun.mail.pop3.POP3Folder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class SendOrRecive_Email {
	private final String MAIL_POP3_HOST = "pop.mail.example";
	private final String MAIL_SMTP_HOST = "smtp.mail.example";
	private final String LOCAL_NAME ="upload@mail.example";
	private final String LOCAL_PASSWORD = "PASSWORD_PLACEHOLDER";
	private String remoteName;
	private String remotePassword;

	/**
	 * saveFile writes into EMAIL_FILE_DIR, so the receive path needs that directory to exist
	 * first; it is created here only when isSendMail is false.
	 */
	public SendOrRecive_Email(String remoteName, String remotePassword,boolean isSendMail) {
		this.remoteName = remoteName + "@mail.example";
		this.remotePassword = remotePassword;
		if(!isSendMail)
			Public_Class.createFolders(Public_Class.EMAIL_FILE_DIR);
	}

	/**
	 * Splits toAddress on ';'. A single entry becomes the only TO recipient. Several entries go in
	 * one setRecipients call, all as TO, or with isMuticc set the first entry goes in as TO and
	 * the rest as CC. A null toAddress leaves the recipients unset.
	 */
	private void setToAddress(Message mailMessage, String toAddress,
			boolean isMuticc) throws MessagingException {
		if (toAddress != null) {
			String[] address = toAddress.split(";");
			int i = 0;
			int size = address.length;
			Message.RecipientType type = Message.RecipientType.TO;
			if (size > 1) {
				Address[] tos = new Address[size];
				if (isMuticc) {
					mailMessage.setRecipient(type, new InternetAddress(address[0]));
					i = 1;
					type = Message.RecipientType.CC;
				}
				for (; i < size; i++) {
					tos[i] = new InternetAddress(address[i]);
				}
				mailMessage.setRecipients(type, tos);
			} else
				mailMessage.setRecipient(type, new InternetAddress(address[0]));
		}
	}

	// Returns true once every mail was sent, false when none was given or sending failed.
	public boolean senadEmail(String strMailInfo, String itemSplit,String singleSplit,
			String filePath, int attchType) {
		if (strMailInfo == null || strMailInfo.isEmpty())
			return false;
		// Each item holds a subject, then singleSplit, then content. All items share one SMTP
		// connection, which opens before the loop and is closed in finally even after a failure.
		String[] itemMailInfos = strMailInfo.split(itemSplit);
		if (itemMailInfos == null)
			return false;
		Properties props = new Properties();
		Session sendMailSession = Session.getInstance(props, null);// 获得邮件会话对象
		Transport transport = null;
		try {
			transport = sendMailSession.getTransport("smtp");// 获得协议
			transport.connect(MAIL_SMTP_HOST, LOCAL_NAME, LOCAL_PASSWORD);
			int i = 0, sendCount = 0;
			String tempSuject="",tempfile="";
			File file = null;
			while (i < itemMailInfos.length) {
				// The subject is the text before the last singleSplit, and the content starts two
				// characters after that separator begins, so a two-character separator is
				// expected: with "||", "Report||a.xml" gives the subject "Report" and the file
				// "a.xml".
				tempSuject = itemMailInfos[i].substring(0,
						itemMailInfos[i].lastIndexOf(singleSplit));
				tempfile = itemMailInfos[i].substring(
						itemMailInfos[i].lastIndexOf(singleSplit) + 2,
						itemMailInfos[i].length());
				Message mailMessage = new MimeMessage(sendMailSession);
				if (tempSuject == null || tempfile == null) {
					i++;
					continue;
				}
				// Type 0 sends the content as an HTML body. Type 1 zips the file named by the
				// content, found inside filePath, and attaches the zip.
				switch (attchType) {
				case 0:
					fillEmailMessage(mailMessage, tempSuject,tempfile,null, 0,
							false);
					break;
				case 1:
					// The base name stops at the first dot, so "a.b.xml" becomes "a.zip".
					String temp = tempfile.substring(0,tempfile.indexOf('.'));
					temp += ".zip";
					Public_Class.ZipFolderOrFile(filePath, tempfile, temp);
					file = new File(filePath+temp);
					fillEmailMessage(mailMessage, tempSuject, null, file, 1,
							false);
					break;
				}
				transport.sendMessage(mailMessage, mailMessage.getAllRecipients());
				// The zip is deleted once it is sent. file is reset so that a later type-0 item
				// does not delete the same path again.
				if (file != null) {
					file.delete();
					file = null;
				}
				// The progress value is the number of messages sent so far, one step for each item
				// that reached sendMessage.
				waitutils.getDialog().setProgress(++sendCount);
				i++;
			}
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Sets the sender, the recipients from remoteName, the subject and the date, then the body
	 * according to attchType. saveChanges then updates the headers to match that content.
	 * Exceptions are printed and reported as false.
	 */
	public boolean fillEmailMessage(Message mailMessage, String mailSubject,
			String mailContext, File mailFile, int attchType, boolean isMuticc) {

		try {
			// 设置发件人
			mailMessage.setFrom(new InternetAddress(LOCAL_NAME));
			// 设置收件人
			setToAddress(mailMessage, remoteName, isMuticc);
			// 设置邮件主题
			mailMessage.setSubject(mailSubject);
			// 设置发送日期
			mailMessage.setSentDate(new Date());
			switch (attchType) {
			case 0:
				MimeMultipart mainPart = new MimeMultipart();
				BodyPart html = new MimeBodyPart();
				html.setContent(mailContext, "text/html; charset=utf-8");
				mainPart.addBodyPart(html);
				// 将MimeMultipart对象设置为邮件内容
				mailMessage.setContent(mainPart);
				break;
			case 1:
				// 注册各MIME类型的处理器
				MailcapCommandMap mc = (MailcapCommandMap) CommandMap
						.getDefaultCommandMap();
				// Registers handlers for the text, multipart and message types on the shared
				// default CommandMap so the multipart content can be written when the message is
				// saved. The change is global and is repeated on every call.
				mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
				mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
				mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
				mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
				mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
				CommandMap.setDefaultCommandMap(mc);
				MimeBodyPart attachPart = new MimeBodyPart();// 附件
				// 打开文件供发送
				FileDataSource fds = new FileDataSource(mailFile);
				// 将文件放入附件
				attachPart.setDataHandler(new DataHandler(fds));
				// The attachment takes the file's own name, for example "a.zip".
				attachPart.setFileName(fds.getName());
				MimeMultipart allMultipart = new MimeMultipart("mixed");
				allMultipart.addBodyPart(attachPart);
				mailMessage.setContent(allMultipart);
				break;
			}
			mailMessage.saveChanges(); // 存储邮件信息

		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			return false;
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Uses only the first From address and returns "personal<address>", with an empty string for
	 * any missing part. With no display name it returns just "<", the address, then ">".
	 */
	public String getFrom(MimeMessage msg) throws MessagingException {
		String from = "";
		Address[] froms = msg.getFrom();
		InternetAddress address[] = (InternetAddress[]) froms;
		from = address[0].getAddress();
		if (from == null)
			from = "";
		String personal = address[0].getPersonal();
		if (personal == null)
			personal = "";
		String fromaddr = personal + "<" + from + ">";
		return fromaddr;
	}

	/**
	 * type is matched to TO, CC or BCC ignoring case, and any other value throws. Each address is
	 * decoded and written as "email<personal>", and the entries are joined with commas.
	 * substring(1) drops the leading comma the loop adds, so two entries give "a<A>,b<B>". No
	 * recipients of that type gives "".
	 */
	public String getMailAddress(String type, MimeMessage msg)
			throws MessagingException, UnsupportedEncodingException {
		String mailaddr = "";
		String addrType = type.toUpperCase(Locale.ENGLISH);
		InternetAddress[] address = null;
		if (addrType.equals("TO")) {
			address = (InternetAddress[]) msg
					.getRecipients(Message.RecipientType.TO);
		} else if (addrType.equals("CC")) {
			address = (InternetAddress[]) msg
					.getRecipients(Message.RecipientType.CC);
		} else if (addrType.equals("BCC")) {
			address = (InternetAddress[]) msg
					.getRecipients(Message.RecipientType.BCC);
		} else {
			throw new RuntimeException("Error email Type!");
		}
		if (address != null) {
			for (int i = 0; i < address.length; i++) {
				String email = address[i].getAddress();
				email = decodeText(email);
				String personal = address[i].getPersonal();
				personal = decodeText(personal);
				String compositeto = email + "<" + personal + ">";
				mailaddr += "," + compositeto;
			}
			mailaddr = mailaddr.substring(1);
		}
		return mailaddr;
	}

	public String getSubject(MimeMessage msg)
			throws UnsupportedEncodingException, MessagingException {
		return decodeText(msg.getSubject());
	}

	/**
	 * Null becomes the empty string; any other text has its encoded words decoded by MimeUtility.
	 */
	private String decodeText(String text) throws UnsupportedEncodingException {
		String temp = "";
		if (text != null) {
			temp = MimeUtility.decodeText(text);
		}
		return temp;
	}
	
	public void saveAttchMent(final Part part) throws UnsupportedEncodingException, MessagingException, IOException{
		
		if(part.isMimeType("multipart/*")){
			Multipart mp = (Multipart) part.getContent();
			int count = mp.getCount();
			for(int i = 0; i < count; i++){
				BodyPart mpart = mp.getBodyPart(i);
				String dispostion = mpart.getDisposition();
				if(dispostion != null && (dispostion.equals(Part.ATTACHMENT) || dispostion.equals(Part.INLINE))){
					String filename = mpart.getFileName();
					if(filename == null)
						continue;
					if(filename.toLowerCase(Locale.ENGLISH).indexOf("gb2312") != -1)
						filename = MimeUtility.decodeText(filename);
					saveFile(filename, mpart.getInputStream());
				}
			}
		}else if(part.isMimeType("application/*")){
			String filename = part.getFileName();
			if(filename.toLowerCase(Locale.ENGLISH).indexOf("gb2312") != -1)
				filename = MimeUtility.decodeText(filename);
			saveFile(filename, part.getInputStream());
		}
	}

	/**
	 * Copies byte by byte into EMAIL_FILE_DIR plus the attachment name, flushing after every byte,
	 * and closes both streams in finally. A name whose canonical path lands outside the directory,
	 * such as one containing "../", is skipped and nothing is written.
	 */
	private void saveFile(String FileName, InputStream inputStream) {
		BufferedOutputStream bf_o_sm = null;
		BufferedInputStream bf_i_sm = null;
		File storeFile = new File(Public_Class.EMAIL_FILE_DIR+FileName);
		try {
			if (!isInEmailDir(storeFile))
				return;
			bf_o_sm = new BufferedOutputStream(new FileOutputStream(storeFile));
			bf_i_sm = new BufferedInputStream(inputStream);
			int count;
			while((count = bf_i_sm.read()) != -1){
				bf_o_sm.write(count);
				bf_o_sm.flush();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (bf_o_sm != null)
					bf_o_sm.close();
				if (bf_i_sm != null)
					bf_i_sm.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both paths are made canonical so that ".." and links resolve before the comparison. The
	 * separator is added to the base so that a sibling such as "dirX" does not pass as being
	 * inside "dir".
	 */
	private boolean isInEmailDir(File file) throws IOException {
		String base = new File(Public_Class.EMAIL_FILE_DIR).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Either saves the message's attachments or reads its subject and discards the result. i and
	 * email_uuid are not used.
	 */
	public void recive(MimeMessage msg, int i, boolean isDownLoad,long email_uuid) throws MessagingException, IOException {
		if(isDownLoad){
			saveAttchMent(msg);
		}
		else{
			getSubject(msg);
		}
	}
	
	/**
	 * Opens INBOX read-only over POP3 on port 110 and fetches UIDs and envelopes for all messages
	 * at once. With isDownLoad, only a message whose UID equals email_uuid (ignoring case) has its
	 * attachments saved. Otherwise each UID not yet in the database becomes a row in
	 * ECG_EMAIL_TAB.
	 */
	public void reciveMail(boolean isDownLoad,  String email_uuid,DataBase_Operation db){
		Store store = null;
		POP3Folder folder = null;
		String mailSubject;
		try {
			Properties props = new Properties();
			Session session = Session.getInstance(props, null);
			URLName url = new URLName("pop3", MAIL_POP3_HOST, 110, null,
					remoteName, remotePassword);
			store = session.getStore(url);
			store.connect();
			
			folder = (POP3Folder) store.getFolder("INBOX");// 获得收件箱
			folder.open(Folder.READ_ONLY);// 以只读方式打开
			FetchProfile profile = new FetchProfile();
			profile.add(UIDFolder.FetchProfileItem.UID);
			profile.add(FetchProfile.Item.ENVELOPE);
			
			Message[] msgs=folder.getMessages();
			folder.fetch(msgs, profile);
			// A single ContentValues is reused. Every insert sets the same keys, so each message's
			// values overwrite the previous ones.
			ContentValues value = new ContentValues();
			for(int i=0 , count =msgs.length ;i<count;i++){	
				String uuid = folder.getUID(msgs[i]);
				if(isDownLoad){
					if(email_uuid.equalsIgnoreCase(uuid)){
						saveAttchMent(msgs[i]);
					}
				}else {
					if(!db.isExist_UUID(uuid))
					{
						// 主题中的各字段以"@%"分隔
						try {
							mailSubject = decodeText(((MimeMessage)msgs[i]).getSubject());
							// Field 0 is the text before the first "@%". Index 1 is the ID, 2 to 5
							// are name, gender, age and birthday, 12 is the doctor, and 14 is a
							// date-time that is split into date and time. Too few fields, or a
							// non-numeric ID or age, skips the insert, so that UID stays
							// unrecorded and a later call tries it again.
							String[] subStr = mailSubject.split("@%");
							value.put("ID",Integer.parseInt(subStr[1]));
							value.put("Name",subStr[2]);
							value.put("Gender",subStr[3]);
							value.put("Age",Integer.parseInt(subStr[4]));
							value.put("Birthday",subStr[5]);
							value.put("TestDoctor",subStr[12]);
							value.put("checkDate",Public_Class.parseDateTime(subStr[14], true));
							value.put("checkTime",Public_Class.parseDateTime(subStr[14], false));
							value.put("Email_UUID",uuid);
							db.insertRecord("ECG_EMAIL_TAB", value);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (NoSuchProviderException e) {
			e.printStackTrace();

		} catch (MessagingException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(folder!=null && folder.isOpen())
					folder.close(false);
				if(store!=null)
					store.close();
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
	}
	

}
