' Lists the root directories of the IIS FTP sites open to anonymous users, one line
' "Path = <dir>" each, or one line "Error = ERROR(<number>) <description>".
On Error Resume Next
Dim ftpService, site, root
Set ftpService = GetObject("IIS://localhost/MSFTPSVC")
If Not IsObject(ftpService) Then
	WScript.Echo "Error = ERROR(424) Object required"
	WScript.Quit
End If
For Each site In ftpService
	If site.Class = "IIsFtpServer" Then
		If site.AllowAnonymous Then
			Set root = site.GetObject("IIsFtpVirtualDir", "ROOT")
			If Err.Number = 0 Then WScript.Echo "Path = " & root.Path
		End If
	End If
	If Err.Number <> 0 Then
		WScript.Echo "Error = ERROR(" & Err.Number & ") " & Err.Description
		WScript.Quit
	End If
Next
