<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>API</title>
</head>
<body>
<h1>API</h1>
<p>You are signed in.</p>
</body>
</html>
