package standin;

/*
 * Stands in for the DCTS DB-queue receiving agent, which can't be had here. It speaks the frames of
 * com.selravia.ics.dctsp (DBQueueConnectionPoolService, DCTSPDataSource and the DCTSP message
 * classes): each message is its length in four digits followed by that many characters, and each
 * is answered with a ten-character acknowledgement, length 0006 and a six-digit status (0 is
 * success). A connection signs on (SO01) with a configured dcts sign-on; data messages (PB) are
 * held until their data end (DE01) and then written into ENT_FILE of the DCTS database, where DCTS
 * tracks the files of the E/S, one row per interchange and service reference: a later message
 * for the same interchange updates its row. A write that fails is answered with status 5.
 */

import com.selravia.ics.j2ee.db.CatalogTableHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DCTSServer extends StandInServer
{
	/** The DCTS database, the file behind the host's jdbc/DCTSDataSource (WEB-INF/resources.xml). */
	private static final String C_URL = "jdbc:standin:oracle:file:./data/db/dcts;MODE=Oracle;AUTO_SERVER=TRUE;"
		+ "INIT=RUNSCRIPT FROM 'classpath:schema/dcts.sql'";

	/** The columns a data message gives, then the keys of its row; both statements bind them in this order. */
	private static final String C_UPDATE = "UPDATE ENT_FILE SET SENDER_ILOG_NO = ?, SENDER_ROUTING_ADDR = ?, SENDER_QUALIFIER = ?, "
		+ "RECIP_ROUTING_ADDR = ?, RECIP_QUALIFIER = ?, RECIP_USER_NO = ?, APRF = ?, SNRF = ?, EXTRACTED_DATE = ? "
		+ "WHERE SERVICE_REF = ? AND REMOTE_SERVICE_REF = ?";
	private static final String C_INSERT = "INSERT INTO ENT_FILE (SENDER_ILOG_NO, SENDER_ROUTING_ADDR, SENDER_QUALIFIER, "
		+ "RECIP_ROUTING_ADDR, RECIP_QUALIFIER, RECIP_USER_NO, APRF, SNRF, EXTRACTED_DATE, SERVICE_REF, REMOTE_SERVICE_REF) "
		+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	@Override
	protected void serve(Socket socket) throws IOException
	{
		InputStream is = new BufferedInputStream(socket.getInputStream());
		OutputStream os = socket.getOutputStream();
		List<String> lstPending = new ArrayList<String>();
		boolean bSignedOn = false;
		byte[] barrLength;
		while ((barrLength = readFully(is, 4)) != null)
		{
			String sLength = new String(barrLength, C_CHARSET);
			byte[] barrBody = readFully(is, Integer.parseInt(sLength));
			if (barrBody == null) return;
			String sMsg = sLength + new String(barrBody, C_CHARSET);
			int nStatus = 0;
			if (sMsg.startsWith("SO01", 4))
			{
				bSignedOn = store.isSignOnValid("dcts", field(sMsg, 8, 43), field(sMsg, 43, sMsg.length()));
				if (!bSignedOn) nStatus = 3;
			}
			else if (!bSignedOn) nStatus = 5;
			else if (sMsg.startsWith("SF01", 4))
			{
				bSignedOn = false;
				lstPending.clear();
			}
			else if (sMsg.startsWith("PB", 4)) lstPending.add(sMsg);
			else if (sMsg.startsWith("DE01", 4))
			{
				try
				{
					for (String sData : lstPending) write(sData);
				}
				catch (Exception e)
				{
					logger.log(Level.WARNING, "ENT_FILE not written", e);
					nStatus = 5;
				}
				lstPending.clear();
			}
			else nStatus = 5;
			os.write(("0006" + String.format("%06d", nStatus)).getBytes(C_CHARSET));
			os.flush();
		}
	}

	/**
	 * Writes one data message into its ENT_FILE row. Each column takes the message's field at the
	 * offset DCTSPDataMessage writes it (the length prefix counted): SENDER_ILOG_NO the ILOG (526);
	 * SENDER_ROUTING_ADDR and SENDER_QUALIFIER the sender identifier (94), RECIP_ROUTING_ADDR and
	 * RECIP_QUALIFIER the receiver identifier (134), each split at its last colon; APRF (204); SNRF
	 * (190); EXTRACTED_DATE the extract date and time (350, 358), null when blank; SERVICE_REF the
	 * client reference (220) and REMOTE_SERVICE_REF the remote service reference (238), without
	 * their leading zeros, null when zero. A blank text is one space, as the readers bind it.
	 */
	private void write(String sMsg) throws Exception
	{
		String sReceiver = field(sMsg, 134, 190);
		String[] arrSender = split(field(sMsg, 94, 134));
		String[] arrReceiver = split(sReceiver);
		String sExtracted = field(sMsg, 350, 364);
		Object[] arrValues = {Long.valueOf(field(sMsg, 526, 537)), arrSender[0], arrSender[1], arrReceiver[0], arrReceiver[1],
			recipient(sReceiver), text(field(sMsg, 204, 218)), text(field(sMsg, 190, 204)),
			sExtracted.length() == 0 ? null : new Timestamp(new SimpleDateFormat("yyyyMMddHHmmss").parse(sExtracted).getTime()),
			reference(field(sMsg, 220, 238)), reference(field(sMsg, 238, 256))};
		Connection con = DriverManager.getConnection(C_URL, "ICS", "ics");
		try
		{
			if (execute(con, C_UPDATE, arrValues) == 0) execute(con, C_INSERT, arrValues);
		}
		finally
		{
			con.close();
		}
	}

	/**
	 * Returns RECIP_USER_NO: the number of the user whose TUN holds the receiver identifier, as
	 * the user's catalog numbers it; null when no TUN holds it or no catalog has the user.
	 */
	private Long recipient(String sReceiver)
	{
		String sTUN = store.getTUN(sReceiver);
		try
		{
			return sTUN == null ? null : Long.valueOf(CatalogTableHelper.getInternalUserNumber(sTUN));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static int execute(Connection con, String sSql, Object[] arrValues) throws Exception
	{
		PreparedStatement ps = con.prepareStatement(sSql);
		try
		{
			for (int n = 0; n < arrValues.length; n++) ps.setObject(n + 1, arrValues[n]);
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Splits an identifier "id:qualifier" (or "id") into its two parts.
	 */
	private static String[] split(String sIdentifier)
	{
		int nColon = sIdentifier.lastIndexOf(':');
		return nColon < 0 ? new String[] {text(sIdentifier), " "}
			: new String[] {text(sIdentifier.substring(0, nColon).trim()), text(sIdentifier.substring(nColon + 1).trim())};
	}

	private static String reference(String sReference)
	{
		String sDigits = sReference.replaceFirst("^0+", "");
		return sDigits.length() == 0 ? null : sDigits;
	}

	private static String text(String s)
	{
		return s.length() == 0 ? " " : s;
	}
}
