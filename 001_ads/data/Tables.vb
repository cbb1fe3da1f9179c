Imports System.Data

Public Class Tables
    Public Shared Tags As New DataTable("Tags")

    Public Shared Sub Create()
        Tags.Columns.Add("TagId", GetType(Integer))
        Tags.Columns.Add("Name", GetType(String))
        Tags.Columns.Add("TagType", GetType(String))
        Tags.Columns.Add("Active", GetType(Boolean))
        Tags.Columns.Add("Source", GetType(String))
    End Sub
End Class
