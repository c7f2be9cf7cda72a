<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Approve access</title>
</head>
<body>
<h1>Approve access</h1>
<p>Do you allow the application to access your account?</p>
<form action="${pageContext.request.contextPath}/toro/oauth/authorize" method="post">
<input type="hidden" name="user_oauth_approval" value="true">
<button type="submit">Approve</button>
</form>
<form action="${pageContext.request.contextPath}/toro/oauth/authorize" method="post">
<input type="hidden" name="user_oauth_approval" value="false">
<button type="submit">Deny</button>
</form>
</body>
</html>
