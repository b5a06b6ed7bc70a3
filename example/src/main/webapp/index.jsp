<%@ page contentType="text/html; charset=UTF-8" import="java.io.File, java.util.*, jcf.model.PaginatedArrayList" %>
<%@ taglib prefix="jcf" uri="/jcf-tags" %>
<%
    // Page 1 of 137 orders, 10 a page, as a DAO's executeQueryForPaginatedList would give them.
    List rows = new ArrayList();
    for (int i = 1; i <= 10; i++) {
        rows.add("Order " + i);
    }
    request.setAttribute("orders", new PaginatedArrayList(rows, 10, 137));
    request.setAttribute("files", Arrays.asList(new File[] { new File("invoice.pdf"), new File("terms & conditions.txt") }));
    // The action the sort links go back to.
    request.setAttribute("CURRENT_ACTION", "/orders");
%>
<html>
<head>
<jcf:baseHref/>
<title>Orders</title>
</head>
<body>
<table>
  <tr><th><jcf:sort key="name">Name</jcf:sort></th></tr>
<% for (Iterator it = rows.iterator(); it.hasNext();) { %>
  <tr><td><%= it.next() %></td></tr>
<% } %>
</table>
<jcf:paging name="orders" scope="request" action="orders"/>
<jcf:attachmentList name="files"/>
</body>
</html>
