<%@ page import="java.math.BigInteger, java.sql.Connection, java.sql.ResultSet" %>
<%@ page import="org.bouncycastle.crypto.params.ElGamalPublicKeyParameters" %>
<%@ page import="org.lanvodex.components.core.bulletinboard.BulletinBoard" %>
<%@ page import="org.lanvodex.components.core.votemanager.VoteManager" %>
<%@ page import="org.lanvodex.cryptolib.crypto.CipherText, org.lanvodex.cryptolib.crypto.PlainText" %>
<%@ page import="org.lanvodex.database.Database, org.lanvodex.database.DatabaseQueries" %>
<%@ page import="org.lanvodex.util.Validation" %>
<html>
<head><title>Lanvodex voting</title></head>
<body>
<h1>Lanvodex voting</h1>
<%
	Connection conn = Database.connectDatabase("DB_NAME0", "DB_USERNAME0", "DB_PASSWORD0", "DB_HOST0");
	ResultSet config_candidates = DatabaseQueries.selectFromTable(conn, "SELECT * FROM config_candidates ORDER BY candidate_id");
	String action = request.getParameter("action");
	if ("PublishVote".equals(action)) {
		int code = Validation.validateDateAndTime("voter");
		if (code != 0) {
%>
<p>validateDateAndTime: <%= code %></p>
<%
		} else {
			int voter_id = Integer.parseInt(request.getParameter("voter_id"));
			int chosen = Integer.parseInt(request.getParameter("candidate_id"));
			ElGamalPublicKeyParameters publicKey = new BulletinBoard().PublishPublicKey();
			// the vote vector in candidate_id order: candidate_m for the chosen candidate, 1 for every other
			CipherText[] vector = new CipherText[DatabaseQueries.countRows(config_candidates)];
			for (int i = 0; config_candidates.next(); i++) {
				int m = (config_candidates.getInt("candidate_id") == chosen) ? config_candidates.getInt("candidate_m") : 1;
				vector[i] = CipherText.elGamalEncrypt(new PlainText(BigInteger.valueOf(m)), publicKey);
			}
			config_candidates.beforeFirst();
			VoteManager manager = new VoteManager();
			boolean stored = manager.PublishVote(voter_id, request.getParameter("ident_num"), vector);
			if (stored)
				manager.CreateReceipt(voter_id);
%>
<p>PublishVote: <%= stored %></p>
<%
		}
	} else if ("CheckReceipt".equals(action)) {
%>
<p>CheckReceipt: <%= new VoteManager().CheckReceipt(Integer.parseInt(request.getParameter("voter_id"))) %></p>
<%
	}
%>
<form method="post"><input type="hidden" name="action" value="PublishVote">
voter_id <input name="voter_id"> ident_num <input name="ident_num"><br>
<%
	while (config_candidates.next()) {
%>
<label><input type="radio" name="candidate_id" value="<%= config_candidates.getInt("candidate_id") %>"> <%= config_candidates.getString("candidate_description") %></label><br>
<%
	}
%>
<input type="submit" value="PublishVote"></form>

<form method="post"><input type="hidden" name="action" value="CheckReceipt">
voter_id <input name="voter_id">
<input type="submit" value="CheckReceipt"></form>

<p><a href="bulletin.jsp">Bulletin board</a></p>
</body>
</html>
