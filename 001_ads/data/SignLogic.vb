Imports System.Data
Imports System.Data.SqlClient

Public Class SignLogic
    Public Sub Sign(ByVal tags As List(Of Tag), ByVal conn As SqlConnection)
        Dim signatures As New DataTable("Signatures")
        signatures.Columns.Add("TagId", GetType(Integer))
        signatures.Columns.Add("KeyId", GetType(Integer))
        signatures.Columns.Add("Version", GetType(Integer))
        signatures.Columns.Add("Weight", GetType(Double))
        Dim activeKey As SignKey = SignKey.Read(conn)
        For Each record As Tag In tags
            Dim row = signatures.NewRow()
            row("TagId") = record.TagId
            row("KeyId") = activeKey.KeyId
            row("Version") = 2
            row("Weight") = 0.5
            signatures.Rows.Add(row)
        Next
        Dim copy As New SqlBulkCopy(conn)
        copy.DestinationTableName = "dbo.TagSignatures"
        copy.WriteToServer(signatures)
    End Sub
End Class
