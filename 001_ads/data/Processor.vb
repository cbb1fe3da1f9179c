Imports System.Data
Imports System.Data.SqlClient

Public Class Processor
    Public Connection As New SqlConnection(My.Settings.TagDb)

    Public Function Load() As List(Of Tag)
        Dim tags As New List(Of Tag)
        Dim cmd As SqlCommand = Connection.CreateCommand()
        cmd.CommandText = "SELECT Id, Name, ClientTagType, IsActive FROM dbo.ClientTags"
        Connection.Open()
        Dim reader = cmd.ExecuteReader()
        While reader.Read()
            Dim record As New Tag()
            record.TagId = reader("Id")
            record.Name = reader("Name")
            record.ClientTagType = reader("ClientTagType")
            record.Active = reader("IsActive")
            tags.Add(record)
        End While
        reader.Close()
        Return tags
    End Function

    Public Sub Fill(ByVal tags As List(Of Tag))
        Dim table As DataTable = Tables.Tags
        For Each record As Tag In tags
            Dim row As DataRow = table.NewRow()
            row("TagId") = record.TagId
            row("Name") = record.Name
            row("TagType") = record.ClientTagType.Trim()
            row("Active") = True
            row("Source") = "CLIENT"
            table.Rows.Add(row)
        Next
    End Sub
End Class
