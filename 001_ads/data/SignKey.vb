Imports System.Data.SqlClient

Public Class SignKey
    Public KeyId As Integer
    Public Secret As String

    Public Shared Function Read(ByVal conn As SqlConnection) As SignKey
        Dim cmd As SqlCommand = conn.CreateCommand()
        cmd.CommandText = "SELECT [KeyId], [Secret] FROM dbo.SignKeys"
        Dim reader = cmd.ExecuteReader()
        Dim key As New SignKey()
        If reader.Read() Then
            key.KeyId = reader("KeyId")
            key.Secret = reader("Secret")
        End If
        reader.Close()
        Return key
    End Function
End Class
