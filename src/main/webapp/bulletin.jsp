<%@ page import="java.sql.ResultSet" %>
<%@ page import="org.lanvodex.components.core.bulletinboard.BulletinBoard" %>
<html>
<head><title>Lanvodex bulletin board</title></head>
<body>
<h1>Lanvodex bulletin board</h1>
<%
	BulletinBoard board = new BulletinBoard();
	board.publishData(out);
%>
<p>Public key: <%= board.PublishPublicKey().getY() %></p>
<h2>Results</h2>
<table id="results">
<tr><th>candidate_description</th><th>candidate_votes</th></tr>
<%
	ResultSet results = board.PublishResults();
	while (results.next()) {
%>
<tr><td><%= results.getString("candidate_description") %></td><td><%= results.getInt("candidate_votes") %></td></tr>
<%
	}
%>
</table>
<p><a href="vote.jsp">Vote</a></p>
</body>
</html>
