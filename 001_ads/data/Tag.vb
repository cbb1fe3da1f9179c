Public Class Tag
    Public TagId As Integer
    Public Name As String
    Public ClientTagType As String
    Public Active As Boolean
End Class
