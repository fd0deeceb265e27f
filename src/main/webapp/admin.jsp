<%@ page import="java.sql.Date, java.sql.Time" %>
<%@ page import="org.lanvodex.components.administrator.BasicAdministrationOperations" %>
<%@ page import="org.lanvodex.components.administrator.SystemInitialization" %>
<%@ page import="org.lanvodex.components.administrator.SystemParameterization" %>
<%@ page import="org.lanvodex.components.logger.Logger" %>
<%!
	// a checkbox sends "true" when it is ticked and nothing when it is not
	static boolean bool(HttpServletRequest request, String name) {
		return "true".equals(request.getParameter(name));
	}

	// an empty optional field means null
	static String opt(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		return (value == null || value.isEmpty()) ? null : value;
	}
%>
<html>
<head><title>Lanvodex administration</title></head>
<body>
<h1>Lanvodex administration</h1>
<%
	String action = request.getParameter("action");
	Object result = null;
	if ("DefineStartStopElection".equals(action)) {
		result = SystemParameterization.DefineStartStopElection(Date.valueOf(request.getParameter("starting_date")), Date.valueOf(request.getParameter("stopping_date")),
				Time.valueOf(request.getParameter("starting_time")), Time.valueOf(request.getParameter("stopping_time")));
	} else if ("DefineElectionProcess".equals(action)) {
		String[] candidate_description = request.getParameter("candidate_description").split(",");
		String[] m = request.getParameter("candidate_m").split(",");
		int[] candidate_m = new int[m.length];
		for (int i = 0; i < m.length; i++)
			candidate_m[i] = Integer.parseInt(m[i].trim());
		result = SystemParameterization.DefineElectionProcess(request.getParameter("ballot_description"), Integer.parseInt(request.getParameter("candidate_num")),
				bool(request, "is_white"), bool(request, "is_invalid"), opt(request, "vote_area"), candidate_description, candidate_m);
	} else if ("DefineElectionParticipation".equals(action)) {
		result = SystemParameterization.DefineElectionParticipation(request.getParameter("file_el_catalog"));
	} else if ("DefineValidVotes".equals(action)) {
		result = SystemParameterization.DefineValidVotes(bool(request, "one_vote"), bool(request, "many_votes"));
	} else if ("DefineProtocolParameters".equals(action)) {
		result = SystemParameterization.DefineProtocolParameters(bool(request, "zkp_protocol"), bool(request, "signatures_protocol"), bool(request, "timestamps_protocol"),
				Integer.parseInt(request.getParameter("key_length")), Integer.parseInt(request.getParameter("threshold")));
	} else if ("DefineSecurityLevel".equals(action)) {
		result = SystemParameterization.DefineSecurityLevel(bool(request, "pki_central_voters"), bool(request, "pki_locals_voters"), bool(request, "vpn_central_locals"));
	} else if ("DefineCentralEA".equals(action) || "DefineLocalEA".equals(action)) {
		boolean central = "DefineCentralEA".equals(action);
		String computer_name = request.getParameter("computer_name");
		String machine_ip = request.getParameter("machine_ip");
		String url = request.getParameter("url");
		String vote_area = opt(request, "vote_area");
		String description = opt(request, "description");
		boolean is_central = bool(request, "is_central");
		boolean is_local = bool(request, "is_local");
		if (vote_area != null && description != null)
			result = central ? SystemInitialization.DefineCentralEA(computer_name, machine_ip, url, vote_area, is_central, is_local, description)
					: SystemInitialization.DefineLocalEA(computer_name, machine_ip, url, vote_area, is_central, is_local, description);
		else if (vote_area != null)
			result = central ? SystemInitialization.DefineCentralEA(computer_name, machine_ip, url, vote_area, is_central, is_local)
					: SystemInitialization.DefineLocalEA(computer_name, machine_ip, url, vote_area, is_central, is_local);
		else if (description != null)
			result = central ? SystemInitialization.DefineCentralEA(computer_name, machine_ip, url, is_central, is_local, description)
					: SystemInitialization.DefineLocalEA(computer_name, machine_ip, url, is_central, is_local, description);
		else
			result = central ? SystemInitialization.DefineCentralEA(computer_name, machine_ip, url, is_central, is_local)
					: SystemInitialization.DefineLocalEA(computer_name, machine_ip, url, is_central, is_local);
	} else if ("DefineKeyholders".equals(action)) {
		result = SystemInitialization.DefineKeyholders(request.getParameter("kh_name"), opt(request, "description"));
	} else if ("NumberofLocalEAs".equals(action)) {
		result = SystemInitialization.NumberofLocalEAs();
	} else if ("DefinePKIInterfaces".equals(action)) {
		result = BasicAdministrationOperations.DefinePKIInterfaces(Integer.parseInt(request.getParameter("ea_id")), request.getParameter("ra_url"));
	} else if ("CreateCentralElectionCatalog".equals(action)) {
		result = BasicAdministrationOperations.CreateCentralElectionCatalog();
	} else if ("RegistrarActivation".equals(action)) {
		result = BasicAdministrationOperations.RegistrarActivation();
	} else if ("activateKeyholders".equals(action)) {
		result = BasicAdministrationOperations.activateKeyholders();
	} else if ("StopElectionProcess".equals(action)) {
		result = BasicAdministrationOperations.StopElectionProcess();
	} else if ("DropElectionProcess".equals(action)) {
		result = BasicAdministrationOperations.DropElectionProcess();
	} else if ("startTallier".equals(action)) {
		result = BasicAdministrationOperations.startTallier();
	} else if ("StartLoggingProcess".equals(action)) {
		new Logger().StartLoggingProcess(request.getParameter("type"));
		result = "done";
	} else if ("VerifyTallier".equals(action)) {
		new Logger().VerifyTallier();
		result = "done";
	}
	if (action != null) {
%>
<p><%= action %>: <%= result %></p>
<%
	}
%>

<h2>System parameterization</h2>
<form method="post"><input type="hidden" name="action" value="DefineStartStopElection">
starting_date (yyyy-mm-dd) <input name="starting_date"> stopping_date <input name="stopping_date">
starting_time (hh:mm:ss) <input name="starting_time"> stopping_time <input name="stopping_time">
<input type="submit" value="DefineStartStopElection"></form>

<form method="post"><input type="hidden" name="action" value="DefineElectionProcess">
ballot_description <input name="ballot_description"> candidate_num <input name="candidate_num">
is_white <input type="checkbox" name="is_white" value="true"> is_invalid <input type="checkbox" name="is_invalid" value="true">
vote_area (optional) <input name="vote_area">
candidate_description (a,b,...) <input name="candidate_description"> candidate_m (2,3,...) <input name="candidate_m">
<input type="submit" value="DefineElectionProcess"></form>

<form method="post"><input type="hidden" name="action" value="DefineElectionParticipation">
file_el_catalog <input name="file_el_catalog">
<input type="submit" value="DefineElectionParticipation"></form>

<form method="post"><input type="hidden" name="action" value="DefineValidVotes">
one_vote <input type="checkbox" name="one_vote" value="true"> many_votes <input type="checkbox" name="many_votes" value="true">
<input type="submit" value="DefineValidVotes"></form>

<form method="post"><input type="hidden" name="action" value="DefineProtocolParameters">
zkp_protocol <input type="checkbox" name="zkp_protocol" value="true">
signatures_protocol <input type="checkbox" name="signatures_protocol" value="true">
timestamps_protocol <input type="checkbox" name="timestamps_protocol" value="true">
key_length <input name="key_length"> threshold <input name="threshold">
<input type="submit" value="DefineProtocolParameters"></form>

<form method="post"><input type="hidden" name="action" value="DefineSecurityLevel">
pki_central_voters <input type="checkbox" name="pki_central_voters" value="true">
pki_locals_voters <input type="checkbox" name="pki_locals_voters" value="true">
vpn_central_locals <input type="checkbox" name="vpn_central_locals" value="true">
<input type="submit" value="DefineSecurityLevel"></form>

<h2>System initialization</h2>
<form method="post"><input type="hidden" name="action" value="DefineCentralEA">
computer_name <input name="computer_name"> machine_ip <input name="machine_ip"> url <input name="url">
vote_area (optional) <input name="vote_area">
is_central <input type="checkbox" name="is_central" value="true"> is_local <input type="checkbox" name="is_local" value="true">
description (optional) <input name="description">
<input type="submit" value="DefineCentralEA"></form>

<form method="post"><input type="hidden" name="action" value="DefineLocalEA">
computer_name <input name="computer_name"> machine_ip <input name="machine_ip"> url <input name="url">
vote_area (optional) <input name="vote_area">
is_central <input type="checkbox" name="is_central" value="true"> is_local <input type="checkbox" name="is_local" value="true">
description (optional) <input name="description">
<input type="submit" value="DefineLocalEA"></form>

<form method="post"><input type="hidden" name="action" value="DefineKeyholders">
kh_name <input name="kh_name"> description (optional) <input name="description">
<input type="submit" value="DefineKeyholders"></form>

<form method="post"><input type="hidden" name="action" value="NumberofLocalEAs">
<input type="submit" value="NumberofLocalEAs"></form>

<h2>Basic administration operations</h2>
<form method="post"><input type="hidden" name="action" value="DefinePKIInterfaces">
ea_id <input name="ea_id"> ra_url <input name="ra_url">
<input type="submit" value="DefinePKIInterfaces"></form>

<form method="post"><input type="hidden" name="action" value="CreateCentralElectionCatalog">
<input type="submit" value="CreateCentralElectionCatalog"></form>

<form method="post"><input type="hidden" name="action" value="RegistrarActivation">
<input type="submit" value="RegistrarActivation"></form>

<form method="post"><input type="hidden" name="action" value="activateKeyholders">
<input type="submit" value="activateKeyholders"></form>

<form method="post"><input type="hidden" name="action" value="StopElectionProcess">
<input type="submit" value="StopElectionProcess"></form>

<form method="post"><input type="hidden" name="action" value="DropElectionProcess">
<input type="submit" value="DropElectionProcess"></form>

<form method="post"><input type="hidden" name="action" value="startTallier">
<input type="submit" value="startTallier"></form>

<h2>Logger</h2>
<form method="post"><input type="hidden" name="action" value="StartLoggingProcess">
type <select name="type"><option>EXT</option><option>LIMIT</option></select>
<input type="submit" value="StartLoggingProcess"></form>

<form method="post"><input type="hidden" name="action" value="VerifyTallier">
<input type="submit" value="VerifyTallier"></form>

<p><a href="vote.jsp">Vote</a> | <a href="bulletin.jsp">Bulletin board</a></p>
</body>
</html>
