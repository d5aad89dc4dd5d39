<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.weldaria.website.jb7.pagebeans.IndexPageBean, com.telriren.framework.locationfindermodule.api.data.CityLocation" %>
<%!
    private static String escape(Object value) {
        return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%>
<%
    IndexPageBean pageBean = (IndexPageBean) request.getAttribute("pagebean");
    CityLocation city = pageBean == null ? null : pageBean.getCityLocation();
%>
<html>
<head><title>City</title></head>
<body>
<form action="index.do" method="get">
  City code: <input type="text" name="cityCode" value="<%= escape(pageBean == null ? null : pageBean.getCityCode()) %>"/>
  <input type="submit" value="Show"/>
</form>
<% if (pageBean != null) { %>
<p>Code: <span id="code"><%= escape(pageBean.getCityCode()) %></span></p>
<% if (city != null) { %>
<p>City: <span id="name"><%= escape(city.getName()) %></span>,
  state <span id="state"><%= escape(city.getState()) %></span>,
  country <span id="country"><%= escape(city.getCountryName()) %></span></p>
<% } else { %>
<p>No city is known by that code.</p>
<% } %>
<% } %>
</body>
</html>
