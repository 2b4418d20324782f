/*
 * Builds a mail step by step. create sets up an authenticated SMTP session with STARTTLS and fills
 * in the message headers. The returned IMailer collects text and file parts in one multipart, and
 * send attaches that multipart to the message and transmits it. Parts go out in the order they
 * were added, and nothing is sent until send is called.
 */
package se.alretra.microconf.system.util;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import se.alretra.microconf.Config;

/**
 * Mails with text and attached files, sent through the SMTP server in Config.
 */
public class MailUtils {

	public static IMailer create(String to, String subject, long timestamp) throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", Config.MAIL_HOST);
		props.put("mail.smtp.port", String.valueOf(Config.MAIL_PORT));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(Config.MAIL_USER, Config.MAIL_PASSWD);
			}
		});
		final MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(Config.MAIL_FROM));
		// The recipient string is parsed as an address list, so several addresses can be given
		// separated by commas.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		// timestamp is in milliseconds since the epoch, as Date takes it.
		message.setSentDate(new Date(timestamp));
		final MimeMultipart content = new MimeMultipart();

		return new IMailer() {
			@Override
			public void addString(String str) throws MessagingException {
				MimeBodyPart part = new MimeBodyPart();
				part.setText(str, "UTF-8");
				content.addBodyPart(part);
			}

			/**
			 * A file that does not exist is left out.
			 */
			@Override
			public void addFile(File file, String name, ContentType fileType) throws MessagingException {
				if (!file.isFile()) {
					return;
				}
				MimeBodyPart part = new MimeBodyPart();
				try {
					part.attachFile(file);
				} catch (IOException e) {
					// I/O errors are wrapped so callers handle a single exception type.
					throw new MessagingException("cannot attach " + file, e);
				}
				part.setFileName(name);
				// Set after attachFile so this type replaces the one the part got from the file.
				part.setHeader("Content-Type", fileType.toString());
				content.addBodyPart(part);
			}

			@Override
			public void send() throws MessagingException {
				message.setContent(content);
				Transport.send(message);
			}
		};
	}
}
